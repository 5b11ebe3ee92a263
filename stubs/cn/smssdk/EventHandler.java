package cn.smssdk;

/**
 * Stand-in (stubs/) for the SMS sign-in service's listener: SMSSDK calls afterEvent with the event,
 * its result (SMSSDK.RESULT_COMPLETE or RESULT_ERROR) and its data, a Throwable on error.
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
