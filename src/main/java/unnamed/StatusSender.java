/*
 * Sends a status by calling the base send with the fixed code 521.
 */
package unnamed;

public class StatusSender extends BaseSender implements Sendable {

    public void sendStatus() throws Exception {
        super.send(521);
    }
}
