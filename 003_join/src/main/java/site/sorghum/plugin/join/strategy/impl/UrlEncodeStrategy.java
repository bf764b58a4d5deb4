package site.sorghum.plugin.join.strategy.impl;

import cn.hutool.core.net.URLEncodeUtil;
import cn.hutool.core.util.StrUtil;

import org.springframework.stereotype.Component;

import site.sorghum.plugin.join.strategy.BaseStrategy;

/**
 * Url 编码策略
 * 将特殊内容转数字编码，防止乱码。
 */
@Component
@org.noear.solon.annotation.Component
public class UrlEncodeStrategy<T> implements BaseStrategy<T> {
    @Override
    public Object trans(T tObj, String... param) {
        String originContent = simple2Str(tObj);
        // Null or blank text is returned as-is. The param values are never read.
        if(StrUtil.isBlank(originContent)){
            return originContent;
        }
        return URLEncodeUtil.encode(originContent);
    }
}
