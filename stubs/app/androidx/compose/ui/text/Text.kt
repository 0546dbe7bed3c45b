/* Stands in for androidx.compose.ui.text.TextStyle, which is the decompiled code's TextSpec. */
package androidx.compose.ui.text

typealias TextStyle = unnamed.TextSpec
