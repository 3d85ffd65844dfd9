/*
 * Holds one row pairing a course room with a user and a flag, as a plain bean. showAlert is read
 * and written both as ShowAlert and as Alert, and either pair changes the same value.
 */
package unnamed;

import java.io.Serializable;

/**
 * Whether the "new downloads" mark shows on a downloaded course room, per user.
 */
public class CourseRoomAlert implements Serializable {

    private Long id;
    private String courseroomid;
    private String userid;
    /**
     * A primitive boolean, so the no-arg constructor leaves it false, and a fresh row shows no
     * mark until it is set.
     */
    private boolean showAlert;
    /**
     * Transient, so serializing the bean drops the session.
     */
    private transient DaoSession daoSession;

    public CourseRoomAlert() {
    }

    public CourseRoomAlert(Long id, String courseroomid, String userid, boolean showAlert) {
        this.id = id;
        this.courseroomid = courseroomid;
        this.userid = userid;
        this.showAlert = showAlert;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCourseroomid() {
        return courseroomid;
    }

    public void setCourseroomid(String courseroomid) {
        this.courseroomid = courseroomid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public boolean isAlert() {
        return showAlert;
    }

    public void setAlert(boolean value) {
        this.showAlert = value;
    }

    /** Set by the DAO when the row is loaded or stored. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
