/*
 * Registers ContactsHost as the provider for the contacts authority, opens the list, and drives
 * "Set as contact ringtone" through SetAsDriver: it answers permission requests, returns from the
 * system contact picker and waits for snackbars. ContactsHost records each update's custom
 * ringtone under its contact uri, so the tests read that map to see what the app wrote. The tests
 * cover a run where both permissions are granted, refusals with and without a rationale, and
 * permissions held beforehand with the picker cancelled and then used.
 */
package com.norlerel.apps

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.ringtone.permission.UserAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A contact's ringtone, and what the app does when a permission is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ContactAndPermissionTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * ContactsHost answers any contact uri, so only the picker's result and the map key need to
     * use this same uri.
     */
    private val contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)
    private val denied = "Permission denied. You can allow it in the app settings."

    @Test fun bothContactPermissionsThenThePickerSetThePickedContactsRingtone() {
        // setupContentProvider returns the registered instance, so its map is the one the app's
        // updates fill.
        val contacts = Robolectric.setupContentProvider(ContactsHost::class.java, ContactsContract.AUTHORITY)
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        // The number given here is the last segment of the media uri that is later stored as the
        // ringtone.
        driver.mediaStoreSlot(1)
        driver.choose("Cinematic Chase", "Set as contact ringtone")
        driver.answerPermissionRequest(3, READ_CONTACTS, granted = true)
        driver.returnFromSystemScreen(Intent.ACTION_PICK, Intent().setData(contact))
        // After the pick, but before WRITE_CONTACTS is granted, nothing has been written for the
        // contact.
        assertEquals(null, contacts.customRingtones[contact])
        driver.answerPermissionRequest(7, WRITE_CONTACTS, granted = true)

        assertEquals(driver.ringtone("Cinematic Chase").locationFileSystemRingtone, contacts.customRingtones[contact])
        assertEquals("content://media/external/audio/media/1", contacts.customRingtones[contact])
        assertEquals("Done", ShadowToast.getTextOfLatestToast())
    }

    @Test fun refusedContactPermissionsShowTheSnackbarAndTheRationaleAsksAgain() {
        Robolectric.setupContentProvider(ContactsHost::class.java, ContactsContract.AUTHORITY)
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        driver.mediaStoreSlot(1)
        driver.choose("Cinematic Chase", "Set as contact ringtone")
        // Refusing READ_CONTACTS stops the flow with the denied snackbar.
        driver.answerPermissionRequest(3, READ_CONTACTS, granted = false)
        driver.waitForSnackbar(denied)
        driver.tapSnackbarButton()

        // The system now asks for a reason first: the app's rationale, whose button asks again.
        shadowOf(AppDriver.app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
        shadowOf(AppDriver.app.packageManager).setShouldShowRequestPermissionRationale(WRITE_CONTACTS, true)
        driver.back()
        driver.mediaStoreSlot(2)
        driver.choose("Cinematic Chase", "Set as contact ringtone")
        driver.waitForSnackbar("Storage access is needed to save the ringtone.")
        driver.tapSnackbarButton()
        driver.answerPermissionRequest(3, READ_CONTACTS, granted = true)
        driver.returnFromSystemScreen(Intent.ACTION_PICK, Intent().setData(contact))
        driver.waitForSnackbar("Storage access is needed to save the ringtone.")
        driver.tapSnackbarButton()
        // Refusing WRITE_CONTACTS, after the contact was picked, also ends with the denied
        // snackbar.
        driver.answerPermissionRequest(7, WRITE_CONTACTS, granted = false)
        driver.waitForSnackbar(denied)
    }

    @Test fun withBothPermissionsHeldThePickerOpensAtOnceAndCancellingItChangesNothing() {
        val contacts = Robolectric.setupContentProvider(ContactsHost::class.java, ContactsContract.AUTHORITY)
        // Granting both up front means no request is made, which the last assert checks through
        // lastRequestedPermission.
        shadowOf(AppDriver.app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        // With no ringtone at all the picker stays shut and the error is told.
        driver.main.onActivity { it.proceedUserRequest(null, UserAction.CONTACT) }
        // Idling the main looper runs anything posted there, so the toast is shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        driver.mediaStoreSlot(1)
        driver.choose("Cinematic Chase", "Set as contact ringtone")
        driver.returnFromSystemScreen(Intent.ACTION_PICK, result = Activity.RESULT_CANCELED)
        // A cancelled picker leaves the provider with no update.
        assertEquals(emptyMap<Uri, String?>(), contacts.customRingtones)

        driver.back()
        driver.mediaStoreSlot(2)
        driver.choose("Cinematic Chase", "Set as contact ringtone")
        driver.returnFromSystemScreen(Intent.ACTION_PICK, Intent().setData(contact))
        assertEquals("content://media/external/audio/media/2", contacts.customRingtones[contact])
        driver.main.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
    }
}

/** The device's contacts provider: any contact uri is one contact, whose custom ringtone it keeps. */
internal class ContactsHost : ContentProvider() {
    val customRingtones = mutableMapOf<Uri, String?>()
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(ContactsContract.Contacts._ID)).apply { addRow(arrayOf(ContentUris.parseId(uri))) }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        // The value is null when values is null or lacks the key; one changed row is always
        // reported.
        customRingtones[uri] = values?.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)
        return 1
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
