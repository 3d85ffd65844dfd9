package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.adapter.AudioRecorderAdapter;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;

import java.util.List;

/**
 * The voice notes of a follow-up being edited: the recorder list with its delete buttons, under
 * the names the edit screen uses.
 */
public class AudioAdapter extends AudioRecorderAdapter {

    public interface OnDeleteListener {
        void onAudioDelete(List<Follow_Record_Params.Audiolist> audios, int index);
    }

    public AudioAdapter(Context context) {
        super(context);
    }

    /** The live list shown; changes to it show after notifyDataSetChanged. */
    public List<Follow_Record_Params.Audiolist> getAudios() {
        return getList();
    }

    public void setAudios(List<Follow_Record_Params.Audiolist> audios) {
        setList(audios);
    }

    public void setOnDeleteListener(final OnDeleteListener listener) {
        setAudioDeleteRecorderListenter(listener == null ? null : listener::onAudioDelete);
    }
}
