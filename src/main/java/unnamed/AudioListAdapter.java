package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.adapter.AudioRecorderAdapter;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;

import java.util.List;

/**
 * The voice notes of a saved follow-up record: the recorder list, read-only unless made editable.
 */
public class AudioListAdapter extends AudioRecorderAdapter {

    public AudioListAdapter(Context context) {
        super(context);
    }

    /** false hides the delete buttons. */
    public void setEditable(boolean editable) {
        setShow(editable);
    }

    public void setData(List<Follow_Record_Params.Audiolist> audios) {
        setList(audios);
    }
}
