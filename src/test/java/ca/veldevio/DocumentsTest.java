/*
 * Tests the documents a signed-in member can get: the tax receipt and the certificate. Each must
 * be saved as a PDF in the external cache and opened, mailed, copied or shared through the app's
 * file provider. Setup grants storage, registers a PDF viewer, mounts storage and clears
 * FileProvider's cached roots. waitForStarted picks out started intents by action, and assertPdf
 * reads a saved file to check that it is a PDF holding a given phrase.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ca.veldevio.activities.tablet.TaxReceiptFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DocumentsTest extends AppTestCase {

    @Before
    public void allowStorageAndPdfs() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installViewer(null, null, "application/pdf");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it has seen; each test has a new external cache folder
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Takes the first started intent with the given action; intents with other actions are removed
     * from the queue and dropped, unlike the base class version, which returns the first intent of
     * any kind.
     */
    private static Intent waitForStarted(MainActivity activity, String action) {
        Intent[] started = new Intent[1];
        waitFor(action, () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                started[0] = next;
            }
            // Once a match is found it keeps returning true, so a later poll that finds nothing
            // cannot undo it.
            return started[0] != null;
        });
        return started[0];
    }

    private static void assertPdf(File file, String text) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes survive into the
        // string. The check only finds text stored uncompressed.
        String content = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // A PDF file starts with the "%PDF-" header.
        assertTrue(content.startsWith("%PDF-"));
        // The whole content is the failure message, so a wrong file can be read in the report.
        assertTrue(content, content.contains(text));
    }

    @Test
    public void theLatestTaxReceiptIsSavedAndOpened() throws Exception {
        MainActivity activity = signedIn("519842");
        activity.findViewById(R.id.tax_receipt).performClick();
        Intent open = waitForStarted(activity, Intent.ACTION_VIEW);
        assertEquals("application/pdf", open.getType());
        assertEquals("ca.veldevio.file.provider", open.getData().getAuthority());
        // The name joins "OCT_tax_receipt_", the registration number 519842, "E" and the year
        // 2025, giving OCT_tax_receipt_519842E2025.pdf.
        assertPdf(new File(app().getExternalCacheDir(), "OCT/OCT_tax_receipt_519842E2025.pdf"), "income tax purposes 2025");
    }

    @Test
    public void aMemberWithoutTaxYearsIsToldSo() {
        MainActivity activity = signedIn("603117");
        activity.findViewById(R.id.tax_receipt).performClick();
        waitFor("the toast", () -> activity.getString(R.string.ScreenTaxReceipt_Error_no_tax_receipt).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTabletTaxReceiptScreenDownloadsOpensMailsAndCopies() throws Exception {
        MainActivity activity = signedIn("519842");
        TaxReceiptFragment fragment = new TaxReceiptFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragment).commitNow();
        View container = fragment.getView().findViewById(R.id.container);
        // The container becomes visible when the download has finished.
        waitFor("the download", () -> container.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.ScreenTaxReceipt_Success_download), ShadowToast.getTextOfLatestToast());

        fragment.getView().findViewById(R.id.ScreenTaxReceipt_Open_Button).performClick();
        // Checked without waiting: Open starts the PDF viewer straight away, once the download is
        // done.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
        fragment.getView().findViewById(R.id.ScreenTaxReceipt_Email_Button).performClick();
        // Email starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ca.veldevio.file.provider", attachment.getAuthority());
        assertTrue(attachment.getPath().endsWith("OCT_tax_receipt_519842E2025.pdf"));
        // Without the read grant, the receiving app could not open the file provider's content
        // URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        fragment.getView().findViewById(R.id.ScreenTaxReceipt_Download_Button).performClick();
        // Download is clicked twice, and only the toast after the second click is checked.
        fragment.getView().findViewById(R.id.ScreenTaxReceipt_Download_Button).performClick();
        assertEquals(activity.getString(R.string.ScreenTaxReceipt_Success_copy), ShadowToast.getTextOfLatestToast());
        // The copy lands in the public Downloads folder under the same file name as the cached
        // receipt.
        assertPdf(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
                "OCT_tax_receipt_519842E2025.pdf"), "income tax purposes 2025");
    }

    @Test
    public void theCertificateShowsTheMemberPageDownloadsAndShares() throws Exception {
        MainActivity activity = signedIn("519842");
        settle();
        // Without a stored card, the certificate screen must fetch the card itself, as the next
        // comment says.
        app().setMemberCard(null);
        activity.findViewById(R.id.certificate).performClick();
        // the card that the screen loads itself names the member, and the screen stays
        waitFor("the member's name", () -> activity.findViewById(R.id.txt_membername) != null
                && "Marie Tremblay".contentEquals(((TextView) activity.findViewById(R.id.txt_membername)).getText()));
        settle();
        // The screen must stay open once it has loaded the card itself.
        assertFalse(activity.isFinishing());
        // The page loaded in the app carries mobile=yes, while the shared link (checked below)
        // leaves it out.
        assertEquals("https://www.regulator.example/findateacher/memberinfo?memberid=519842&sc_lang=en&mobile=yes",
                loadedUrl(shown(activity)));

        activity.findViewById(R.id.downloadCertificate).performClick();
        Intent open = waitForStarted(activity, Intent.ACTION_VIEW);
        assertEquals("application/pdf", open.getType());
        assertPdf(new File(app().getExternalCacheDir(), "OCT/OCT_certificate_519842E.pdf"), "Certificate of Qualification");

        activity.findViewById(R.id.btn_share).performClick();
        Intent share = waitForStarted(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.regulator.example/findateacher/memberinfo?memberid=519842&sc_lang=en",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // another member signs in on the same phone and gets their own certificate
        app().logout(activity);
        // The second member signs in on the same activity without a restart, so data left from
        // 519842 would show up as a wrong file name.
        signIn(activity, "code-603117");
        waitFor("the profile", () -> shown(activity) instanceof ca.veldevio.ui.profile.ProfileFragment);
        clickView(activity.findViewById(R.id.certificate));
        // Empties the queue of started intents, so the next wait sees only intents started after
        // this point.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the first member's screens are gone
        }
        activity.findViewById(R.id.downloadCertificate).performClick();
        // The opened file and its contents must be those of member 603117, not those of the member
        // who signed in first.
        assertTrue(waitForStarted(activity, Intent.ACTION_VIEW).getData().getPath().endsWith("/OCT_certificate_603117E.pdf"));
        assertPdf(new File(app().getExternalCacheDir(), "OCT/OCT_certificate_603117E.pdf"), "registration number 603117");
    }
}
