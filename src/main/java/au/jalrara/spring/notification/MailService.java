package au.jalrara.spring.notification;

import freemarker.template.Configuration;

import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * Service for sending emails.
 */

@Service
public class MailService {
    private final JavaMailSender javaMailSender;
    private final Configuration freemarkerConfiguration;
    private final String safeEmailAddress;

    /**
     * Initializes the service.
     *
     * @param javaMailSender the Spring JavaMailSender
     * @param freemarkerConfiguration the Freemarker configuration for processing mail templates
     * @param safeEmailAddress the safe email where all mails should be forwarded to. Comma separated list is also accepted.
     */
    @Autowired
    public MailService(final JavaMailSender javaMailSender,
            @Qualifier("freemarkerEmailConfiguration") final Configuration freemarkerConfiguration,
            @Qualifier("safeEmailAddress") final String safeEmailAddress) {
        this.javaMailSender = javaMailSender;
        this.freemarkerConfiguration = freemarkerConfiguration;
        this.safeEmailAddress = safeEmailAddress;
    }

    /**
     * Generates and sends the email.
     *
     * @param from who the email is from
     * @param to who the email is to
     * @param subject the subject
     * @param model the model to be used with the Freemarker template
     * @param template the name of the Freemarker template
     */
    public void sendMail(final String from, final String to, final String subject, final Map<String, Object> model, final String template) {
        final MimeMessagePreparator preparator = new MimeMessagePreparator() {
            @Override
            public void prepare(final MimeMessage mimeMessage) throws Exception {
                final MimeMessageHelper message = new MimeMessageHelper(mimeMessage);
                message.setFrom(from);
                message.setTo(to);
                message.setSubject(subject);

                // The template is read as UTF-8 and the output is sent as HTML because of the true
                // flag.
                final String text = FreeMarkerTemplateUtils.processTemplateIntoString(freemarkerConfiguration.getTemplate(template, "UTF-8"), model);
                message.setText(text, true);

                // Runs after the subject and recipients are set so it can overwrite both. The
                // original recipient only survives in the rewritten subject.
                applySafeMailLogic(message, subject, from, to);
            }
        };

        // The preparator runs inside send, so template or addressing errors surface from this
        // call.
        javaMailSender.send(preparator);
    }

    /**
     * Applies the safe mail logic. Updates the email to use the safeEmailAddress and updates the email subject to contain the recipient.
     *
     * @see #safeEmailAddress
     * @param mimeMessageHelper the mimeMessageHelper to be updated
     * @param subject the current subject
     * @param from the current from email address
     * @param to the current to email address
     * @throws MessagingException thrown if one occurs
     */
    private void applySafeMailLogic(final MimeMessageHelper mimeMessageHelper, final String subject, final String from, final String to)
            throws MessagingException {

        // Redirection applies only when a safe address is configured. With a null or empty value
        // the mail goes to the real recipient unchanged.
        if (StringUtils.isNotEmpty(safeEmailAddress)) {
            final String newSubject = String.format("%s /This email would normally be sent to: %s", subject, to);
            mimeMessageHelper.setSubject(newSubject);
            // Each comma-separated entry becomes its own To address. Spaces around the commas are
            // not trimmed.
            mimeMessageHelper.setTo(safeEmailAddress.split(","));
        }
    }
}
