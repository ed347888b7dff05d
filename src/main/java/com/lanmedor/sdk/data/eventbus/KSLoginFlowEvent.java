package com.lanmedor.sdk.data.eventbus;

/**
 * Fires when a login flow ended (OTP login, SSO auto-login, mini profile, brand guidelines);
 * the feeds refresh for the logged-in user.
 */
public class KSLoginFlowEvent {
    /** Public as well, since callers write {@code event.login = true}. */
    public boolean login;
    private boolean identityAndSocketDone;
    private boolean brandGuidelineAccept;
    private boolean shouldCallMiniProfile;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isIdentityAndSocketDone() {
        return identityAndSocketDone;
    }

    public void setIdentityAndSocketDone(boolean identityAndSocketDone) {
        this.identityAndSocketDone = identityAndSocketDone;
    }

    public boolean isBrandGuidelineAccept() {
        return brandGuidelineAccept;
    }

    public void setBrandGuidelineAccept(boolean brandGuidelineAccept) {
        this.brandGuidelineAccept = brandGuidelineAccept;
    }

    public boolean getShouldCallMiniProfile() {
        return shouldCallMiniProfile;
    }

    public void setShouldCallMiniProfile(boolean shouldCallMiniProfile) {
        this.shouldCallMiniProfile = shouldCallMiniProfile;
    }
}
