/*
 * Sends one SMTP email to several recipients and reports the outcome as a localized string instead
 * of throwing. Each send call builds its own mail session from the stored host, wraps the body in
 * a data source with the requested MIME type, and delivers it. On failure it walks the chain of
 * messaging exceptions, logging the affected addresses or errors and appending localized fragments
 * to the returned text.
 */
package com.valvatia.util;

import com.valvatia.appserver.logmanager.LogEvent;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * EmailSender sends email using an SMTP host.
 */
public class EmailSender {

  /**
   * Only read in send, where it becomes the mail.smtp.host property of a fresh session.
   */
  String host = null;

  /**
   * Constructor for a specified SMTP host.
   */
  public EmailSender(String host) {
    this.host = host;
  }

  /**
   * Send an email message with the given MIME type (text/plain by default).
   * Returns a result message describing success or failure.
   */
  public String send(
    String [] to,
    String from,
    String subject,
    String message,
    String mimeType) {

    Properties props = new Properties();
    props.put("mail.smtp.host", this.host);
    // The null authenticator means no SMTP login is attempted.
    Session session = Session.getInstance(props,null);
    try {
      javax.mail.Message msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(from));

      // A malformed recipient throws AddressException, which is a MessagingException, so the catch
      // below reports it and nothing is sent.
      InternetAddress [] address = new InternetAddress[to.length];
      for (int i = 0; i < to.length; i++) {
        address[i] = new InternetAddress(to[i]);
      }

      msg.setRecipients(RecipientType.TO, address);
      msg.setSubject(subject);
      msg.setSentDate(new Date());
      if ((mimeType == null) || (mimeType.length() == 0)) mimeType = "text/plain";
      if (message == null) message = "";

      // getBytes uses the platform default charset, which is not declared alongside the MIME type.
      ByteArrayDataSource bads = new ByteArrayDataSource(message.getBytes(), mimeType);
      DataHandler dh = new DataHandler(bads);
      msg.setDataHandler(dh);

      Transport.send(msg);

      return UtilRes.res().getString("Success_");
    }
    catch (MessagingException mex) {
      // The result is built by appending to this prefix. For example, a failure listing invalid
      // and valid-sent addresses returns Failed_ + Invalid_Addresses_ + ValidSent_Address_ texts.
      String strResult = UtilRes.res().getString("Failed_");
      Exception e = mex;
      // Each pass handles one exception, then moves to getNextException until the chain ends.
      do {
        if (e instanceof SendFailedException) {
          String strMessage;
          SendFailedException sfex = (SendFailedException)e;

          Address[] invalid = sfex.getInvalidAddresses();
          // A non-null but empty array still adds its heading to the log and result.
          if (invalid != null) {
            strMessage = UtilRes.res().getString("Invalid_Addresses_");
            LogEvent.writeLogEntry( 16777224L, strMessage);
            strResult = strResult + strMessage;

            if (invalid != null) {
              for (int ix=0; ix<invalid.length; ix++) {
                LogEvent.writeLogEntry( 16777224L, "         " + invalid[ix]);
              }
            }
          }

          Address[] validUnsent = sfex.getValidUnsentAddresses();
          if (validUnsent != null) {
            strMessage = UtilRes.res().getString("ValidUnsent_Address_");
            LogEvent.writeLogEntry( 16777224L, strMessage);
            strResult = strResult + strMessage;

            if (validUnsent != null) {
              for (int ix=0; ix<validUnsent.length; ix++) {
                LogEvent.writeLogEntry( 16777224L, "         " + validUnsent[ix]);
              }
            }
          }

          Address[] validSent = sfex.getValidSentAddresses();
          if (validSent != null) {
            strMessage = UtilRes.res().getString("ValidSent_Address_");
            LogEvent.writeLogEntry( 16777224L, strMessage);
            strResult = strResult + strMessage;

            if (validSent != null) {
              for (int ix=0; ix<validSent.length; ix++) {
                LogEvent.writeLogEntry( 16777224L, "         " + validSent[ix]);
              }
            }
          }
        } else {
          LogEvent.writeLogEntry( 16777224L, e);
          // A null message is appended as the text "null".
          strResult = strResult + e.getMessage();
        }
      } while (e instanceof MessagingException && (e = ((MessagingException)e).getNextException()) != null);

      return strResult;
    }
  }

}
