package unnamed;

import com.huawei.agconnect.core.service.auth.TokenSnapshot;

/** Receives token snapshots. */
public interface TokenListener {
    /**
     * @param tokenSnapshot The token snapshot of the current user.
     */
    void onTokenSnapshot(TokenSnapshot tokenSnapshot);
}
