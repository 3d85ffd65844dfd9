package unnamed;

/** The live room's mute-all state ("Y"/"N"). */
public class ShutupEvent {
    private String shutup;

    public String getShutup() {
        return shutup;
    }

    public void setShutup(String shutup) {
        this.shutup = shutup;
    }
}
