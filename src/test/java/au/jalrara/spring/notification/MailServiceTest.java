/*
 * Tests MailService without Spring by constructing it around a MockMailSender and a class-path
 * template configuration, then checking what the mock captured. The cases cover plain delivery,
 * redirection to safe addresses, and a missing template.
 */
package au.jalrara.spring.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import freemarker.template.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mail.MailPreparationException;

/**
 * Runs the real MailService against MockMailSender with templates from the class path folder
 * /templates.
 */
public class MailServiceTest {

    /**
     * JUnit Jupiter creates a new test instance per method by default, so each test gets a fresh
     * mock.
     */
    private final MockMailSender mailSender = new MockMailSender();

    private MailService mailService(final String safeEmailAddress) {
        final Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(MailServiceTest.class, "/templates");
        return new MailService(mailSender, configuration, safeEmailAddress);
    }

    private static Map<String, Object> model() {
        final Map<String, Object> model = new HashMap<>();
        model.put("name", "Ann");
        model.put("order", "A-17");
        return model;
    }

    @Test
    public void sendsRenderedTemplateToRecipientWhenNoSafeAddress() {
        mailService("").sendMail("shop@example.org", "ann@example.org", "Shipped", model(), "welcome.ftl");

        assertEquals("[ann@example.org]", mailSender.getRecipientsTo().toString());
        assertEquals("Shipped", mailSender.getSubject());
        // The comparison is exact, so the trailing newline must match too.
        assertEquals("<html><body><p>Dear Ann, your order A-17 has shipped.</p></body></html>\n", mailSender.getContent());
    }

    @Test
    public void redirectsToEachSafeAddressAndNamesRecipientInSubject() {
        // The expectations show both comma-separated addresses receive the mail in order, and the
        // subject gains a suffix naming the original recipient.
        mailService("qa@example.org,dev@example.org").sendMail("shop@example.org", "ann@example.org", "Shipped", model(), "welcome.ftl");

        assertEquals("[qa@example.org, dev@example.org]", mailSender.getRecipientsTo().toString());
        assertEquals("Shipped /This email would normally be sent to: ann@example.org", mailSender.getSubject());
    }

    @Test
    public void missingTemplateFailsAsPreparationError() {
        // Building the service outside the lambda means only sendMail can raise the expected
        // exception.
        final MailService mailService = mailService("");
        assertThrows(MailPreparationException.class,
                () -> mailService.sendMail("shop@example.org", "ann@example.org", "Shipped", model(), "missing.ftl"));
    }
}
