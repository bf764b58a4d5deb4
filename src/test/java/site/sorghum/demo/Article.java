/*
 * Test entity for translation. body is HTML-escaped into transMap only. link is URL-encoded back
 * into the field itself, with no map entry. quoted is a nested Article translated the same way.
 */
package site.sorghum.demo;

import java.util.Map;

import site.sorghum.plugin.join.aop.DeepTransition;
import site.sorghum.plugin.join.aop.Transition;
import site.sorghum.plugin.join.aop.TransitionMap;
import site.sorghum.plugin.join.strategy.impl.HtmlEscapeStrategy;
import site.sorghum.plugin.join.strategy.impl.UrlEncodeStrategy;

public class Article {
    @Transition(strategy = HtmlEscapeStrategy.class)
    public String body;

    @Transition(strategy = UrlEncodeStrategy.class, originSetValue = true, mapSetValue = false)
    public String link;

    /**
     * The inner article has a null quoted field, so the nested translation has to stop at null.
     */
    @DeepTransition
    public Article quoted;

    @TransitionMap
    public Map<String, Object> transMap;

    public Article(String body, String link, Article quoted) {
        this.body = body;
        this.link = link;
        this.quoted = quoted;
    }
}
