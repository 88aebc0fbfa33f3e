package pl.garrofen.base.ui.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.Collections;
import java.util.List;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in user's panel data, held for the app's lifetime and stored in AppPreferences.
 * Declared in Java so that callers may use both the property form ({@code dietVariants}) and the
 * getter form ({@code getDietVariants()}).
 */
@Singleton
public class UserPanelStorage {
    @NonNull private List<ActiveDiet> dietVariants = Collections.emptyList();
    private long userId;
    @Nullable private String login;
    @Nullable private String firstName;
    @Nullable private String lastName;
    @Nullable private String logo;
    @Nullable private String code;

    @Inject
    public UserPanelStorage() {
    }

    @NonNull public List<ActiveDiet> getDietVariants() { return dietVariants; }
    public void setDietVariants(@NonNull List<ActiveDiet> dietVariants) { this.dietVariants = dietVariants; }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    @Nullable public String getLogin() { return login; }
    public void setLogin(@Nullable String login) { this.login = login; }

    @Nullable public String getFirstName() { return firstName; }
    public void setFirstName(@Nullable String firstName) { this.firstName = firstName; }

    @Nullable public String getLastName() { return lastName; }
    public void setLastName(@Nullable String lastName) { this.lastName = lastName; }

    @Nullable public String getLogo() { return logo; }
    public void setLogo(@Nullable String logo) { this.logo = logo; }

    @Nullable public String getCode() { return code; }
    public void setCode(@Nullable String code) { this.code = code; }
}
