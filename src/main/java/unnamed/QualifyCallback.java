package unnamed;

/**
 * Answer of ServerApi.checkQualifyAuth (train-07): whether the real-name form must be confirmed,
 * with the name, id card and company the server already holds.
 */
public interface QualifyCallback {
    void onResult(boolean confirmCertified, String name, String idCard, String company);
}
