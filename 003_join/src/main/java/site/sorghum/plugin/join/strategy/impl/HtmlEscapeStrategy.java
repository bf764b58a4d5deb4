package site.sorghum.plugin.join.strategy.impl;

import cn.hutool.core.text.escape.Html4Escape;
import cn.hutool.core.util.StrUtil;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

/**
 * Html 转义策略
 * 转义 html 标签元素 &lt; &gt;
 */
@Component
@org.noear.solon.annotation.Component
public class HtmlEscapeStrategy<T> implements BaseStrategy<T> {

    /**
     * One escaper instance serves every call to this bean.
     */
    Html4Escape escape = new Html4Escape();

    @Override
    public Object trans(T tObj, String... param) {
        String originContent = simple2Str(tObj);
        // Null, empty or whitespace-only text is returned unchanged.
        if(StrUtil.isBlank(originContent)){
            return originContent;
        }
        return escape.replace(originContent).toString();
    }
}
