package unnamed;

/**
 * Helper slot of the VIP page (the page declares one and leaves it unset).
 */
public class VipHelper {
}
