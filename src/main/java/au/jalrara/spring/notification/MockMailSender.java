/*
 * Captures a message instead of delivering it: send runs the given preparator on a fresh
 * MimeMessage, then stores its body, subject and TO recipients in fields that the getters return.
 * Each send overwrites these fields, so the getters show only the last message and return null
 * before any send.
 */
package au.jalrara.spring.notification;

import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.MailException;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessagePreparator;

public class MockMailSender extends JavaMailSenderImpl{

    private List<Address> recipientsTo;

    private String content;
    
    private String subject;

    @Override
    public void send(MimeMessagePreparator mimeMessagePreparator) throws MailException {
        final MimeMessage mimeMessage = createMimeMessage();
        try {
            mimeMessagePreparator.prepare(mimeMessage);
            // The cast relies on the preparator setting a single text body, as a non-multipart
            // MimeMessageHelper does; other content ends in the catch below.
            content = (String) mimeMessage.getContent();
            subject = mimeMessage.getSubject();
            recipientsTo = Arrays.asList(mimeMessage.getRecipients(Message.RecipientType.TO));
        } catch (Exception e) {
            // Fields set before the failure keep their new values.
            throw new MailPreparationException(e);
        }
    }

    public List<Address> getRecipientsTo() {
        return recipientsTo;
    }

    public String getContent() {
        return content;
    }
    
    public String getSubject(){
        return subject;
    }
    
}
