package unnamed;

/** Intent extra and request field names of the course room. */
public final class Keys {

    private Keys() {
    }

    public static final String COURSEROOMID = "courseroomid";
    public static final String COURSEID = "courseid";
    public static final String USERID = "userid";
    public static final String TYPE = "type";
    public static final String PRODUCTID = "productid";
    public static final String PRODUCTTYPE = "producttype";
    public static final String COUPONID = "couponid";
}
