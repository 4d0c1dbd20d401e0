/*
 * Wires MailService through a Spring context built from this class, whose beans supply the mail
 * sender, template configuration and safe address. Host, port, template folder and safe address
 * come from system properties with local defaults.
 */
package au.jalrara.spring.notification;

import freemarker.template.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Example caller: wires MailService with Spring and sends one mail over SMTP.
 *
 * Usage: from to subject template [key=value ...]
 */
@org.springframework.context.annotation.Configuration
@ComponentScan(basePackageClasses = MailService.class)
public class MailExample {

    @Bean
    public JavaMailSender javaMailSender() {
        final JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(System.getProperty("mail.host", "localhost"));
        // A non-numeric mail.port makes parseInt throw, so this bean and the context fail to
        // start.
        mailSender.setPort(Integer.parseInt(System.getProperty("mail.port", "2525")));
        // MailService reads templates as UTF-8, so the body goes out as UTF-8 too.
        mailSender.setDefaultEncoding("UTF-8");
        return mailSender;
    }

    @Bean
    public Configuration freemarkerEmailConfiguration() throws IOException {
        final Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        // A relative folder resolves against the working directory, so the default only works when
        // run from the project root.
        configuration.setDirectoryForTemplateLoading(new File(System.getProperty("mail.templates", "src/test/resources/templates")));
        return configuration;
    }

    /**
     * The empty default matches the tests' no-redirect case.
     */
    @Bean
    public String safeEmailAddress() {
        return System.getProperty("safeEmailAddress", "");
    }

    public static void main(final String[] args) {
        final Map<String, Object> model = new HashMap<>();
        // Arguments from index 4 on are model entries; split limit 2 keeps later '=' in the value,
        // so note=a=b maps note to a=b.
        for (int i = 4; i < args.length; i++) {
            final String[] entry = args[i].split("=", 2);
            model.put(entry[0], entry[1]);
        }
        // Try-with-resources closes the context once sendMail returns or throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MailExample.class)) {
            context.getBean(MailService.class).sendMail(args[0], args[1], args[2], model, args[3]);
        }
    }
}
