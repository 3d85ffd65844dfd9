package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The course share sheet used by the live players: a ShareDialog on the "course" channel whose
 * invitation card is the channel's link, filled with the course's share title, text, url and
 * image.
 */
public class CourseShareDialog extends ShareDialog {

    public CourseShareDialog(Context context) {
        super(context, context instanceof Activity ? (Activity) context : null);
        setShareChannel("course", "");
    }

    /** The course's invitation card; the course channel keeps it as its link. */
    public void setInvitationCard(String invitationCard) {
        setShareChannel("course", invitationCard == null ? "" : invitationCard);
    }

    public void setShareInfo(String title, String content, String url, String imageUrl) {
        setShareData(title, content, url, imageUrl);
    }

    /** Builds and shows the sheet; getDialog() returns it afterwards. */
    public void show() {
        showShareDialog();
    }
}
