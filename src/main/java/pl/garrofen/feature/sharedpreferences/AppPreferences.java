package pl.garrofen.feature.sharedpreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.time.LocalTime;
import pl.garrofen.base.ui.data.CompanyStorage;
import pl.garrofen.base.ui.data.UserPanelStorage;
import pl.garrofen.feature.reminders.model.EatMealsReminders;
import pl.garrofen.feature.userdata.ui.model.UiUserProfile;

/**
 * What the app keeps between starts. Declared in Java so that callers may use both the property
 * form ({@code accessToken}) and the getter form ({@code getAccessToken()}).
 */
public interface AppPreferences {
    @Nullable String getAccessToken();
    void setAccessToken(@Nullable String accessToken);

    @Nullable String getRefreshToken();
    void setRefreshToken(@Nullable String refreshToken);

    /** Absolute expiry time of the access token, in System.currentTimeMillis() units. */
    @Nullable Long getAccessTokenExpirationTime();
    void setAccessTokenExpirationTime(@Nullable Long accessTokenExpirationTime);

    /** Base URL of the user's catering backend; requests go to the default server without it. */
    @Nullable String getDynamicEndpointUrl();
    void setDynamicEndpointUrl(@Nullable String dynamicEndpointUrl);

    /** A stored access token counts as a session. */
    default boolean getHasSession() {
        return getAccessToken() != null;
    }

    /** This installation's id, made on first use and kept. */
    @NonNull String getDeviceId();

    @NonNull CompanyStorage getCompanyStorage();
    void setCompanyStorage(@NonNull CompanyStorage companyStorage);

    @NonNull UserPanelStorage getUserPanelStorage();
    void setUserPanelStorage(@NonNull UserPanelStorage userPanelStorage);

    @NonNull UiUserProfile getUserProfile();
    void setUserProfile(@NonNull UiUserProfile userProfile);

    /** Name of the meals view mode the user chose; null until one is chosen. */
    @Nullable String getMealsViewLayout();
    void setMealsViewLayout(@Nullable String mealsViewLayout);

    /** Promo code to apply to the next order. */
    @Nullable String getOrderPromoCode();
    void setOrderPromoCode(@Nullable String orderPromoCode);

    boolean getEatMealsNotifications();
    void setEatMealsNotifications(boolean eatMealsNotifications);

    @NonNull EatMealsReminders getEatMealsReminders();
    void setEatMealsReminders(@NonNull EatMealsReminders eatMealsReminders);

    boolean getRateMealsNotifications();
    void setRateMealsNotifications(boolean rateMealsNotifications);

    @NonNull LocalTime getRateMealsTime();
    void setRateMealsTime(@NonNull LocalTime rateMealsTime);

    /** Whether the autostart (background work) permission dialog was shown. */
    boolean getBgPermissionDialogShowed();
    void setBgPermissionDialogShowed(boolean bgPermissionDialogShowed);

    /** Whether the exact-alarm permission warning was shown. */
    boolean getExactAlarmPermissionShowed();
    void setExactAlarmPermissionShowed(boolean exactAlarmPermissionShowed);
}
