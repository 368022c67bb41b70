package app.util;

import android.os.Message;

/**
 * Internal message utilities.
 */
public final class MessageUtil {

  /**
   * Create message with the given what code.
   *
   * @param what int
   * @return Message
   */
  public static Message createMessage(final int what) {
    Message msg = new Message();
    msg.what = what;
    return msg;
  }

  /**
   * Clone message.
   *
   * @param value Message
   * @return Message
   */
  public static Message copyMessage(final Message value) {
    // Always a new message, never value itself. A null value yields a blank message with what 0.
    Message msg = new Message();
    if (value != null) {
      msg.copyFrom(value);
    }
    return msg;
  }
}
