package pl.garrofen.feature.sharedpreferences;

import androidx.annotation.Nullable;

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
}
