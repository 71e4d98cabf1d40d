package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.UUIDS;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The account jobs against the replacement cloud server: log in, register, restore, user info, log out. */
public class EPAccountTest extends AppTest {

    /**
     * Logs in by email and expects the stored row to carry the phone as well, so the user record
     * must come from the server's reply and not from the typed name.
     */
    @Test
    public void logInFromAccountTabStoresAndShowsTheUser() {
        EPMainActivity main = openAccountTab();
        host.click(R.id.ep_lr_login);
        type(R.id.ep_edit_username, "alice@example.com");
        type(R.id.ep_edit_password, "alice1234");
        tap(R.id.ep_btn_login);

        // host.top then fails unless the login screen has closed back to the main screen.
        assertEquals(string(R.string.ep_login_success), toast());
        host.top(EPMainActivity.class);
        UserInfoDao user = storedUser();
        assertEquals("13800000001", user.getPhone());
        assertEquals("alice@example.com", user.getEmail());
        assertEquals("Alice", text(main, R.id.ep_tx_user_account_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ep_btn_user_logout).getVisibility());
    }

    /**
     * Two refusals in one run: empty fields are caught on the phone, while the right name with a
     * wrong password reaches the server; afterwards the login screen stays on top and nothing is
     * stored.
     */
    @Test
    public void logInRejectsEmptyFieldsAndAWrongPassword() {
        EPMainActivity main = openAccountTab();
        host.click(R.id.ep_lr_login);
        tap(R.id.ep_btn_login);
        assertEquals(string(R.string.ep_tx_login_input_error), toast());

        type(R.id.ep_edit_username, "13800000001");
        type(R.id.ep_edit_password, "alice12345");
        tap(R.id.ep_btn_login);
        assertEquals(string(R.string.ep_tx_login_error), toast());
        host.top(EPLoginActivity.class);
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
    }

    @Test
    public void registerByPhoneAfterReadingTheTermsThenLogIn() {
        openAccountTab();
        host.click(R.id.ep_lr_login);
        host.click(R.id.ep_tx_create_account);
        // tap here returns to the create-account screen only after the terms page is left with
        // ep_lr_chodev_left, which host.top then checks.
        tap(R.id.ep_tx_account_exist);
        WebView terms = host.top(EPActivityUserRights.class).findViewById(R.id.ep_webview);
        // The terms page must load the bundled local asset, not a remote page.
        assertEquals("file:///android_asset/local_en.html", shadowOf(terms).getLastLoadedUrl());
        host.click(R.id.ep_lr_chodev_left);

        host.top(EPCreateAccountActivity.class);
        type(R.id.ep_edit_phone_number, "13900000005");
        tap(R.id.ep_btn_vertift_send);
        awaitReplies();
        // The code is the one the server recorded for this phone number, so the request must have
        // been answered first.
        type(R.id.ep_edit_vertify_code, server.sentCode("13900000005"));
        type(R.id.ep_edit_vertify_password, "secret123");
        tap(R.id.ep_btn_create_account);
        assertEquals(string(R.string.ep_register_success), toast());

        host.top(EPLoginActivity.class);
        type(R.id.ep_edit_username, "13900000005");
        type(R.id.ep_edit_password, "secret123");
        tap(R.id.ep_btn_login);
        assertEquals(string(R.string.ep_login_success), toast());
        // An account registered by phone has no nickname yet, so the account tab falls back to
        // showing the phone number.
        assertEquals("13900000005", text(host.top(EPMainActivity.class), R.id.ep_tx_user_account_name));
    }

    @Test
    public void registerByEmailThenLogIn() {
        // Starts the register screen directly; the same phone field also accepts an email address,
        // which picks the email path.
        host.start(EPCreateAccountActivity.class);
        type(R.id.ep_edit_phone_number, "erin@example.com");
        tap(R.id.ep_btn_vertift_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_edit_vertify_code, server.sentCode("erin@example.com"));
        type(R.id.ep_edit_vertify_password, "secret123");
        tap(R.id.ep_btn_create_account);
        assertEquals(string(R.string.ep_register_success), toast());

        // logIn is the AppTest helper, so the final check needs only the stored row's email.
        logIn("erin@example.com", "secret123");
        assertEquals("erin@example.com", storedUser().getEmail());
    }

    /**
     * Works through one refusal after another on the same screen, then proves at the end that none
     * of them created the account.
     */
    @Test
    public void registerRejectsTakenNamesAWrongCodeAndUnacceptedTerms() {
        host.start(EPCreateAccountActivity.class);
        tap(R.id.ep_btn_create_account);
        // Pressing create with an empty name fails the local format check before any request.
        assertEquals(string(R.string.ep_tx_phone_or_mail_error), toast());

        type(R.id.ep_edit_phone_number, "13800000002");
        tap(R.id.ep_btn_vertift_send);
        // A taken phone and a taken email produce different toasts, so both paths are covered.
        assertEquals(string(R.string.ep_tx_phone_exits), toast());

        type(R.id.ep_edit_phone_number, "bob@example.com");
        tap(R.id.ep_btn_vertift_send);
        assertEquals(string(R.string.phone_or_email_is_exist), toast());

        type(R.id.ep_edit_phone_number, "13900000006");
        tap(R.id.ep_btn_vertift_send);
        awaitReplies();
        // otherCode guarantees a six-digit code that differs from the real one, so the server must
        // refuse it.
        type(R.id.ep_edit_vertify_code, otherCode(server.sentCode("13900000006")));
        type(R.id.ep_edit_vertify_password, "secret123");
        tap(R.id.ep_btn_create_account);
        assertEquals(string(R.string.ep_confirm_code_error_or_format), toast());

        // The earlier tries got past the terms check, so the box starts checked; this click clears
        // it and the next attempt stops on the terms.
        host.click(R.id.ep_check_user_rights);
        tap(R.id.ep_btn_create_account);
        assertEquals(string(R.string.ep_not_agree_user_rights), toast());
        // Login for the never-created account returns 100043 rather than the 0 a successful login
        // gets.
        assertEquals(100043, serverLogin("13900000006", "secret123").get("code").getAsInt());
    }

    @Test
    public void restorePasswordByPhoneThenLogIn() {
        openAccountTab();
        host.click(R.id.ep_lr_login);
        host.click(R.id.ep_tx_forget_pwd);
        // Bob's phone is used; the later login checks the nickname Bobby to prove the right
        // account was reset.
        restorePassword("13800000002", "newpass99");
        assertEquals(string(R.string.ep_reset_success), toast());

        host.top(EPLoginActivity.class);
        type(R.id.ep_edit_username, "13800000002");
        type(R.id.ep_edit_password, "newpass99");
        tap(R.id.ep_btn_login);
        assertEquals(string(R.string.ep_login_success), toast());
        assertEquals("Bobby", text(host.top(EPMainActivity.class), R.id.ep_tx_user_account_name));
    }

    @Test
    public void restorePasswordByEmail() {
        host.start(EPRestorePasswordActivity.class);
        restorePassword("alice@example.com", "newpass99");
        assertEquals(string(R.string.ep_reset_success), toast());
        logIn("alice@example.com", "newpass99");
    }

    /**
     * Unknown phones and unknown emails both give the same no-such-account toast; then a real
     * account gets a wrong code.
     */
    @Test
    public void restorePasswordRejectsUnknownNamesAndAWrongCode() {
        host.start(EPRestorePasswordActivity.class);
        type(R.id.ep_edit_reset_number, "13900000007");
        tap(R.id.ep_btn_reset_send);
        assertEquals(string(R.string.ep_tx_email_or_phone_no_exist), toast());
        type(R.id.ep_edit_reset_number, "nobody@example.com");
        tap(R.id.ep_btn_reset_send);
        assertEquals(string(R.string.ep_tx_email_or_phone_no_exist), toast());

        type(R.id.ep_edit_reset_number, "13800000001");
        tap(R.id.ep_btn_reset_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_edit_reset_code, otherCode(server.sentCode("13800000001")));
        type(R.id.ep_edit_password_number, "newpass99");
        type(R.id.ep_edit_password_number_again, "newpass99");
        tap(R.id.ep_btn_reset_account);
        assertEquals(string(R.string.ep_confirm_code_error), toast());
        // A 0 from the server for the old password shows the rejected reset changed nothing.
        assertEquals(0, serverLogin("13800000001", "alice1234").get("code").getAsInt());
    }

    @Test
    public void userInfoChangesNicknameAndPassword() {
        logIn("alice@example.com", "alice1234");
        EPUserInfoSetActivity info = openUserInfo();
        assertEquals("13800000001", text(info, R.id.ep_tx_user_info_phone));

        tap(R.id.epl_user_info_name);
        type(R.id.ep_et_username, "Alicia");
        tap(R.id.ep_btn_change_username);
        // The rename reaches the server before the screen and the stored row are read.
        awaitReplies();
        assertEquals("Alicia", text(host.top(EPUserInfoSetActivity.class), R.id.ep_tx_user_info_name));
        assertEquals("Alicia", storedUser().getUsername());

        tap(R.id.epl_user_info_pwd);
        type(R.id.ep_edit_first_pwd, "alice1234");
        type(R.id.ep_edit_new_pwd, "newpass99");
        type(R.id.ep_edit_again_pwd, "newpass99");
        // After the password change the user-info screen must be back on top.
        host.click(R.id.ep_btn_change_password_ok);
        assertEquals(string(R.string.change_success), toast());
        host.top(EPUserInfoSetActivity.class);

        JsonObject login = serverLogin("alice@example.com", "newpass99");
        assertEquals(0, login.get("code").getAsInt());
        assertEquals("Alicia", login.get("nickname").getAsString());
        // Going back to the main screen must refresh its account tab with the new nickname.
        host.back();
        assertEquals("Alicia", text(host.top(EPMainActivity.class), R.id.ep_tx_user_account_name));
    }

    @Test
    public void userInfoBindsAPhoneThenChangesIt() {
        logIn("carol@example.com", "carol1234");
        EPUserInfoSetActivity info = openUserInfo();
        // Carol has no phone, so the field shows the bind prompt instead of a number.
        assertEquals(string(R.string.ep_tx_bing_phone), text(info, R.id.ep_tx_user_info_phone));

        tap(R.id.epl_user_info_phone);
        type(R.id.ep_edit_bind_phone, "13900000021");
        host.click(R.id.ep_btn_phone_vertify_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_phone_vertify_code, server.sentCode("13900000021"));
        host.click(R.id.ep_btn_bind_phone_ok);
        assertEquals(string(R.string.ep_tx_phone_bind_success), toast());
        assertEquals("13900000021", text(host.top(EPUserInfoSetActivity.class), R.id.ep_tx_user_info_phone));

        // With a phone now bound, the same row opens the change-phone screen instead of the bind
        // screen.
        tap(R.id.epl_user_info_phone);
        host.top(EPActivityChangeBindPhone.class);
        type(R.id.ep_edit_first_phone, "13900000021");
        type(R.id.ep_edit_new_phone, "13900000022");
        host.click(R.id.ep_btn_new_phone_vertify_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_new_phone_vertify_code, server.sentCode("13900000022"));
        host.click(R.id.ep_btn_change_bind_phone_ok);
        assertEquals(string(R.string.change_success), toast());
        assertEquals("13900000022", text(host.top(EPUserInfoSetActivity.class), R.id.ep_tx_user_info_phone));
        assertEquals("13900000022", storedUser().getPhone());

        // After the change the new phone logs in to Carol's account and the old one no longer
        // does, returning 100043 instead of 0.
        assertEquals("carol@example.com", serverLogin("13900000022", "carol1234").get("email").getAsString());
        assertEquals(100043, serverLogin("13900000021", "carol1234").get("code").getAsInt());
    }

    @Test
    public void userInfoBindsAnEmailThenChangesIt() {
        logIn("13800000004", "dave12345");
        EPUserInfoSetActivity info = openUserInfo();
        // Dave has no email, so the field shows the bind prompt.
        assertEquals(string(R.string.ep_bind_mail), text(info, R.id.ep_tx_user_info_mail));

        tap(R.id.epl_user_info_mail);
        type(R.id.ep_edit_bind_mail, "dave@example.com");
        // a code confirmed before one was sent is refused on the phone: no request, no logout
        type(R.id.ep_mail_vertify_code, "123456");
        host.click(R.id.ep_btn_bind_mail_ok);
        assertEquals(string(R.string.ep_confirm_code_error), toast());
        tap(R.id.ep_btn_mail_vertify_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_mail_vertify_code, server.sentCode("dave@example.com"));
        host.click(R.id.ep_btn_bind_mail_ok);
        assertEquals(string(R.string.bind_success), toast());
        assertEquals("dave@example.com", text(host.top(EPUserInfoSetActivity.class), R.id.ep_tx_user_info_mail));

        // Once an email is bound, the row opens the change-email screen.
        tap(R.id.epl_user_info_mail);
        host.top(EPChangeBindEmailActivity.class);
        type(R.id.ep_edit_first_mail, "dave@example.com");
        type(R.id.ep_edit_new_mail, "dave@example.org");
        host.click(R.id.ep_btn_new_mail_vertify_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        type(R.id.ep_new_mail_vertify_code, server.sentCode("dave@example.org"));
        host.click(R.id.ep_btn_changge_bind_mail_ok);
        assertEquals(string(R.string.change_success), toast());
        assertEquals("dave@example.org", text(host.top(EPUserInfoSetActivity.class), R.id.ep_tx_user_info_mail));
        assertEquals("dave@example.org", storedUser().getEmail());

        // Logging in with the new email returns Dave's phone, so the server moved the email on the
        // same account.
        assertEquals("13800000004", serverLogin("dave@example.org", "dave12345").get("phoneNum").getAsString());
    }

    /**
     * Each refused change ends with host.back to return to the user-info screen before the next
     * row is tapped.
     */
    @Test
    public void userInfoRejectsTakenNamesAndWrongSecrets() {
        logIn("alice@example.com", "alice1234");
        openUserInfo();
        tap(R.id.epl_user_info_name);
        type(R.id.ep_et_username, "Bobby");
        tap(R.id.ep_btn_change_username);
        assertEquals(string(R.string.ep_change_user_name_exits), toast());
        host.back();

        tap(R.id.epl_user_info_pwd);
        type(R.id.ep_edit_first_pwd, "alice9999");
        type(R.id.ep_edit_new_pwd, "newpass99");
        type(R.id.ep_edit_again_pwd, "newpass99");
        host.click(R.id.ep_btn_change_password_ok);
        assertEquals(string(R.string.ep_old_pwd_vertify_error), toast());
        host.back();

        tap(R.id.epl_user_info_phone);
        type(R.id.ep_edit_first_phone, "13800000001");
        type(R.id.ep_edit_new_phone, "13800000002");
        host.click(R.id.ep_btn_new_phone_vertify_send);
        assertEquals(string(R.string.ep_tx_phone_exits), toast());
        host.back();

        tap(R.id.epl_user_info_mail);
        type(R.id.ep_edit_first_mail, "alice@example.com");
        type(R.id.ep_edit_new_mail, "bob@example.com");
        host.click(R.id.ep_btn_new_mail_vertify_send);
        // An email already registered to another account is refused before any code is sent; a
        // free one then gets a code.
        assertEquals(string(R.string.ep_new_email_has_register), toast());
        type(R.id.ep_edit_new_mail, "alice@example.org");
        host.click(R.id.ep_btn_new_mail_vertify_send);
        assertEquals(string(R.string.ep_confirm_send_code_success), toast());
        // The code is deliberately wrong, so the change must be refused.
        type(R.id.ep_new_mail_vertify_code, otherCode(server.sentCode("alice@example.org")));
        host.click(R.id.ep_btn_changge_bind_mail_ok);
        assertEquals(string(R.string.ep_mail_vertify_error), toast());

        // Neither nickname, phone nor email changed on the server.
        JsonObject login = serverLogin("alice@example.com", "alice1234");
        assertEquals("Alice", login.get("nickname").getAsString());
        assertEquals("13800000001", login.get("phoneNum").getAsString());
    }

    @Test
    public void logOutFromAccountTab() throws Exception {
        logIn("alice@example.com", "alice1234");
        EPMainActivity main = openAccountTab();
        // The token is captured before logout so the server can be shown to reject it afterwards.
        String authorization = EPUtilsClass.getEncodeToken();
        host.click(R.id.ep_btn_user_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog ep_btn_sport_setting_wifi is the confirming button; clicking it sends the
        // logout request.
        dialog.findViewById(R.id.ep_btn_sport_setting_wifi).performClick();
        awaitReplies();

        host.top(EPLoginActivity.class);
        // Logout clears the token to an empty string and removes every stored user row.
        assertEquals("", EPUtilsClass.getToken());
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
        host.back();
        // Back returns to the very same main-screen instance, which must now show the logged-out
        // state.
        assertEquals(main, host.top());
        assertEquals(string(R.string.ep_login_text), text(main, R.id.ep_tx_user_account_name));
        assertEquals(View.GONE, main.findViewById(R.id.ep_btn_user_logout).getVisibility());
        // The old token now gets 401 from the server, so the logout ended the session there too.
        assertEquals(401, post("/user/queryCurrentPwd", authorization, "{}").getResponseCode());
    }

    @Test
    public void aRejectedTokenForcesALogout() {
        Dialog dialog = rejectTheToken();
        // The forced-logout dialog's first button is labelled relogin.
        assertEquals(string(R.string.relogin), ((TextView) dialog.findViewById(R.id.ep_btn_notify_common_first)).getText().toString());
        dialog.findViewById(R.id.ep_btn_notify_common_first).performClick();
        // host.run lets the work queued by the click finish before the login screen is checked.
        host.run();
        host.top(EPLoginActivity.class);
        assertEquals("", EPUtilsClass.getToken());
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
        // The rejected rename left the server account as it was, nickname Alice.
        assertEquals("Alice", serverLogin("alice@example.com", "alice1234").get("nickname").getAsString());
    }

    @Test
    public void cancellingTheForcedLogoutLeavesOnlyTheMainScreen() {
        // The second button cancels; the app still drops the stored user and leaves just one
        // activity, the main screen, showing the logged-out text.
        rejectTheToken().findViewById(R.id.ep_btn_notify_common_second).performClick();
        host.run();
        assertEquals(1, host.activities().size());
        EPMainActivity main = host.top(EPMainActivity.class);
        host.click(R.id.ep_lr_account);
        assertEquals(string(R.string.ep_login_text), text(main, R.id.ep_tx_user_account_name));
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
    }

    /** Alice logs in on another phone, which ends the session held here; then renaming meets a 401. */
    private Dialog rejectTheToken() {
        logIn("alice@example.com", "alice1234");
        openUserInfo();
        // The third argument differs from the id serverLogin sends, so the server sees a second
        // device; a 0 here confirms that login succeeded.
        assertEquals(0, login("alice@example.com", "alice1234", "another-phone").get("code").getAsInt());
        tap(R.id.epl_user_info_name);
        type(R.id.ep_et_username, "Alicia");
        tap(R.id.ep_btn_change_username);
        // The rename request meets 401, and the dialog it raises is returned for the caller to
        // answer.
        awaitReplies();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private EPMainActivity openAccountTab() {
        // Storage permissions are granted before the welcome screen starts; the 1500 ms advance
        // then carries it on to the main screen, whose account tab is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.start(EPWelcomeActivity.class);
        host.advance(1500);
        host.click(R.id.ep_lr_account);
        return host.top(EPMainActivity.class);
    }

    /**
     * Reaching the user-info screen this way needs a logged-in user, since the person-info row is
     * on the account tab.
     */
    private EPUserInfoSetActivity openUserInfo() {
        openAccountTab();
        host.click(R.id.epl_person_info);
        return host.top(EPUserInfoSetActivity.class);
    }

    /** Asks for a code for name on the restore screen, then sets the new password with it. */
    private void restorePassword(String name, String password) {
        // Checks the restore screen is on top, whether the caller started it directly or came from
        // the login screen's forgotten-password link.
        host.top(EPRestorePasswordActivity.class);
        type(R.id.ep_edit_reset_number, name);
        tap(R.id.ep_btn_reset_send);
        // The code must be recorded by the server before sentCode can return it.
        awaitReplies();
        type(R.id.ep_edit_reset_code, server.sentCode(name));
        type(R.id.ep_edit_password_number, password);
        type(R.id.ep_edit_password_number_again, password);
        tap(R.id.ep_btn_reset_account);
    }

    /**
     * For example a sent 000000 gives 000001, while any other sent code gives 000000, so the
     * result always differs from the real code.
     */
    private static String otherCode(String code) {
        return code.equals("000000") ? "000001" : "000000";
    }

    private static UserInfoDao storedUser() {
        // Takes the first stored row and expects a user to be logged in; with no rows the get
        // fails.
        return EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the server answers a login from this phone (the app's JPush alias). */
    private JsonObject serverLogin(String name, String password) {
        // The same device id as the app's own session is sent, so this login does not count as
        // another phone.
        return login(name, password, UUIDS.getUniquePsuedoID(false));
    }
}
