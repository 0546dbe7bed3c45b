/* Stands in for androidx.compose.ui.text.font.FontWeight, which is the decompiled code's TextWeight. */
package androidx.compose.ui.text.font

typealias FontWeight = unnamed.TextWeight
