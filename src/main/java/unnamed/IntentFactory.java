package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.team.Team02Bean;

/**
 * The IntentFactory name of {@link AppLinkNavigator}: the page to open after signing in, a banner
 * or tool tile's target, and the screen a push message leads to.
 */
public final class IntentFactory extends AppLinkNavigator {

    private IntentFactory() {
    }

    /** Goes on to the page the sign-in was started for ({@code toNext}). */
    public static void jump(Context context, String toNext, String userId, LoginData loginData) {
        routeToPage(context, toNext, userId, loginData);
    }

    public static void startNext(Context context, String toNext, String userId, LoginData loginData) {
        routeToPage(context, toNext, userId, loginData);
    }

    /** Opens what a banner or tool tile points to, for the given team, member, group and role. */
    public static void jump(Context context, String userId, Team02Bean banner, String teamId, String memberId,
                            String groupId, String role) {
        handleBannerClick(context, userId, banner, teamId, memberId, groupId, role);
    }

    public static void open(Context context, String userId, Team02Bean banner, String teamId, String memberId,
                            String groupId, String role) {
        handleBannerClick(context, userId, banner, teamId, memberId, groupId, role);
    }

    public static void startPage(Context context, String userId, Team02Bean banner, String teamId, String memberId,
                                 String groupId, String role) {
        handleBannerClick(context, userId, banner, teamId, memberId, groupId, role);
    }

    /** The screen a push message of type {@code toType} about {@code idOrUrl} opens. */
    public static Intent createIntent(Context context, String toType, String idOrUrl, String extra) {
        return buildRouteIntent(context, toType, idOrUrl, extra);
    }
}
