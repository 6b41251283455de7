// Stand-in for the OZ report viewer SDK's voice-recorder input component (renderer side, not
// rebuilt): it holds the recorded voice (m_data, m_mimeType) and the time limit that OZVoiceDialog
// reads, and takes the recording back when the dialog saves.
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class ICVoiceRecorderWnd extends View {
    public byte[] m_data;
    public String m_mimeType = "audio/mp4";
    private final int recordTimeLimit;

    public ICVoiceRecorderWnd(Context context, int recordTimeLimit) {
        super(context);
        this.recordTimeLimit = recordTimeLimit;
    }

    /** Seconds; 0 or less records without a cap. */
    public int getRecordTimeLimit() {
        return recordTimeLimit;
    }

    public void setVoiceData(byte[] data) {
        m_data = data;
    }

    /** The renderer would redraw the component here; nothing is drawn by this stand-in. */
    public void onVoiceRecordFinish(boolean reachedLimit) {
    }
}
