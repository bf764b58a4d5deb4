/*
 * Converts one value using string parameters; simple2Str maps null to null, not "null".
 */
package site.sorghum.plugin.join.strategy;

public interface BaseStrategy<T> {
    public Object trans(T t, String... param);

    default String simple2Str(Object obj) {
        if(obj==null){
            return null;
        }
        return String.valueOf(obj);
    }
}
