/*
 * Runs the same DemoService checks under Spring Boot. The class itself is the application, imports
 * DemoService and defines a separate database named spring, with no Solon on the classpath.
 */
package site.sorghum.demo.spring;

import org.junit.jupiter.api.Test;
import org.noear.wood.DbContext;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

import site.sorghum.demo.Demo;
import site.sorghum.demo.DemoService;

/**
 * Spring Boot 宿主：类路径中没有 Solon（见 pom 的 spring-test 执行）
 */
@SpringBootApplication
@Import(DemoService.class)
class SpringJoinTest {

    @Bean
    DbContext dbContext() throws Exception {
        return Demo.db("spring");
    }

    @Test
    void autoJoinAndAutoTransitionRunInSpringBoot() {
        // try-with-resources closes the context after the checks, so the application does not
        // outlive the test.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(SpringJoinTest.class).run()) {
            DemoService service = context.getBean(DemoService.class);
            Demo.assertJoined(service.users());
            Demo.assertTranslated(service.article());
        }
    }
}
