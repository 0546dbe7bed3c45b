/* Stands in for kotlin.jvm.functions.Function2 as the R8-renamed code names it (raw, so Java passes it where Kotlin wants a function type). */
package unnamed;

@SuppressWarnings("rawtypes")
public interface Lambda2 extends kotlin.jvm.functions.Function2 {
}
