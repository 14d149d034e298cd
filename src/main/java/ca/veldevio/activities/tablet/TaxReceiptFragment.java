/*
 * Fetches the member's newest tax receipt as a PDF through asynchronous SOAP calls, caches it
 * under the app's external cache folder, and lets the user open it, email it or copy it to the
 * public Downloads folder. Creating the view asks for storage permission; then, if a network is
 * available, it requests the list of tax years. The first callback keeps the largest year in
 * taxYear and requests that receipt. The second callback writes the returned bytes and reveals the
 * container. The taxYear field names every file path, so the file actions refer to the year found
 * by the latest lookup.
 */
package ca.veldevio.activities.tablet;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.activities.common.CriticalUpdateActivity;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.MemberServices.VectorByte;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

public class TaxReceiptFragment extends Fragment implements IWsdl2CodeEvents, View.OnClickListener
{
	private static final String TAX_RECEIPT_FILENAME_BASE = "OCT_tax_receipt_";
	private static final String TAX_RECEIPT_FILENAME_EXT = ".pdf";
	private static final String APPLICATION_FOLDER = "OCT";
	private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Result area made visible once a receipt has been written to the cache.
	 */
	private RelativeLayout container;
	private ProgressDialog progressDialog;
	/**
	 * Largest tax year seen so far; it stays 0 until the year list arrives and is never lowered,
	 * and 0 means no receipt is available.
	 */
	private int taxYear = 0;
	/**
	 * Panel holding the email and download buttons, toggled by the action button.
	 */
	private View buttonHolder;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_tax_receipt, parent, false);
		init(v);
		return v;
	}

	private void initDownload()
	{
		// Without a network no request is sent and only the no-internet error is shown.
		if (OCTUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())))
		{
			getMemberTaxYears();
		}
		else
		{
			OCTUtils.displayNoInternetAccessError(getActivity());
		}
	}

	private static final String MIME_TYPE_PDF = "application/pdf";

	private void checkAppPermission()
	{
		// Only the read permission is checked, but both read and write are requested; the answer
		// arrives in onRequestPermissionsResult.
		int permissionCheck = PermissionChecker.checkSelfPermission(Objects.requireNonNull(getActivity()),
			Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			String[] permission = {
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			requestPermissions(permission, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
		}
		else
		{
			initDownload();
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
			{
				// Only the first result, the read permission, decides; an empty array means the
				// request was cancelled and falls to the error toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					initDownload();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_permission), Toast.LENGTH_LONG)
						.show();
				}
				break;
			}
		}
	}

	private void init(View v)
	{
		buttonHolder = v.findViewById(R.id.ScreenTaxReceipt_Button_holder);
		ImageButton downloadButton = v.findViewById(R.id.ScreenTaxReceipt_Download_Button);
		ImageButton sendButton = v.findViewById(R.id.ScreenTaxReceipt_Email_Button);
		ImageButton actionButton = v.findViewById(R.id.ScreenTaxReceipt_Action_Button);
		Button openButton = v.findViewById(R.id.ScreenTaxReceipt_Open_Button);

		container = v.findViewById(R.id.container);

		downloadButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		openButton.setOnClickListener(this);

		// Permission checking, and so the whole download flow, starts as soon as the view is
		// created.
		checkAppPermission();
	}

	public String getTaxReceiptFilename(int taxYear)
	{
		// For example a registration id of 123, language en and year 2022 give
		// OCT_tax_receipt_123en2022.pdf; the parts are joined without separators.
		return TAX_RECEIPT_FILENAME_BASE + OCTApplication.getInstance().getRegId() + OCTUtils.getSystemLanguage() + taxYear +
			TAX_RECEIPT_FILENAME_EXT;
	}

	public boolean canDisplayPdf(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(MIME_TYPE_PDF);
		// This call replaces the type set above; the plain file URI is used only for matching, and
		// a PDF viewer must accept the default category to count.
		testIntent.setDataAndType(Uri.fromFile(getTaxReceiptFile()), MIME_TYPE_PDF);
		List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void addToDownloads(File file)
	{
		DownloadManager manager = (DownloadManager) Objects.requireNonNull(getActivity())
			.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registers the file under the given title and description, not media-scannable, with a
		// completion notification shown.
		manager.addCompletedDownload(file.getName(), "Tax Receipt", false, MIME_TYPE_PDF, file.getAbsolutePath(),
			file.length(), true);
	}

	private void openTaxReceipt()
	{
		if (canDisplayPdf(Objects.requireNonNull(getActivity()).getApplicationContext()))
		{
			try
			{
				// The viewer gets a FileProvider content URI with a read grant, and no-history
				// keeps it off the back stack once the user leaves it.
				Uri uri = getTaxReceiptUri();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, MIME_TYPE_PDF);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			catch (Exception e)
			{
				Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_open), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// With no matching viewer, the user is offered the store listing instead.
			showDownloadAdobeDialog();
		}
	}

	private void getMemberTaxYears()
	{
		try
		{
			// The dialog stays up until a result callback or an error dismisses it; a failure
			// while building it is only logged, and the request still goes out.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override public void onCancel(DialogInterface arg0)
				{
					if (isAdded())
					{
						getActivity();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		MemberServices service = new MemberServices(this);
		String token = OCTApplication.getInstance().getRegToken();
		String language = OCTUtils.getSystemLanguage();
		try
		{
			// The result arrives later in Wsdl2CodeFinished or Wsdl2CodeFinishedWithException.
			service.GetMemberTaxYearsAsync(token, language);
		}
		catch (Exception e)
		{
			handleErrorDuringDownload();
			e.printStackTrace();
		}
	}

	private void downloadTaxReceipt(int taxYear)
	{
		MemberServices service = new MemberServices(this);
		String token = OCTApplication.getInstance().getRegToken();
		String language = OCTUtils.getSystemLanguage();
		try
		{
			service.GetMemberTaxReceiptAsync(token, language, taxYear);
		}
		catch (Exception e)
		{
			handleErrorDuringDownload();
			e.printStackTrace();
		}
	}

	private void openAdobeViewerOnPlayStore()
	{
		startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
	}

	private static final int DUMMY_INT = 0;

	@Override public void Wsdl2CodeFinished(String methodName, final Object data)
	{
		// Results can arrive after the fragment has been detached, when there is no activity to
		// show anything in.
		if (!isAdded() || getActivity() == null)
		{
			return;
		}

		// Any method name other than the tax year lookup is taken to be the receipt download.
		if ((methodName.equals("GetMemberTaxYears")))
		{
			SoapObject root = (SoapObject) data;
			SoapObject responseTaxYears = (SoapObject) root.getPropertySafely("GetMemberTaxYearsResult");
			SoapObject gettaxyearsresult = (SoapObject) responseTaxYears.getPropertySafely("oct");

			//expired token detection
			if (OCTUtils.isInvalidCredentialsResponse(gettaxyearsresult))
			{
				OCTApplication.getInstance().logout(getActivity());
				return;
			}

			if (OCTUtils.isCriticalUpdateAvailable(gettaxyearsresult))
			{
				startCriticalUpdate();
				return;
			}

			SoapObject td = (SoapObject) gettaxyearsresult.getPropertySafely("taxyears");
			int nbResult = td.getPropertyCount();
			// Each property is a year as text and the loop keeps the largest, so properties 2021
			// and 2023 leave taxYear at 2023.
			for (int i = 0; i < nbResult; i++)
			{
				if (Integer.parseInt(td.getProperty(i).toString()) > taxYear)
					taxYear = Integer.parseInt(td.getProperty(i).toString());
			}

			// On a first lookup an empty list leaves taxYear at 0, which is reported as having no
			// receipt.
			if (taxYear > DUMMY_INT)
			{
				// The progress dialog stays up through this second request.
				if (!checkIfTaxReceiptIsDownloaded())
				{
					downloadTaxReceipt(taxYear);
				}
				else
					hideProgressDialog();
			}
			else
			{
				handleNoTaxReceipt();
				hideProgressDialog();
			}
		}
		else
		{
			try
			{
				hideProgressDialog();
				if (isExternalStorageWritable())
				{
					// The download result is the raw PDF bytes held in a VectorByte.
					VectorByte byteResult = (VectorByte) data;
					byte[] imageByte = byteResult.toBytes();
					// A failed write has already reported the error.
					if (!writeToFile(imageByte))
					{
						return;
					}
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					// The receipt is now on disk, so the file actions can use it.
					container.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity().getApplicationContext(), R.string.ScreenTaxReceipt_Success_download,
						Toast.LENGTH_LONG).show();
				}
				else
				{
					handleErrorDuringDownload();
				}
			}
			catch (Exception e)
			{
				// A cast or write failure lands here and shows the generic download error.
				handleErrorDuringDownload();
				e.printStackTrace();
			}
		}
	}

	protected void startCriticalUpdate()
	{
		Intent intent = new Intent(getActivity(), CriticalUpdateActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so the user cannot go back to this screen
		// from the update screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
	}

	private void hideProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override public void Wsdl2CodeFinishedWithException(Exception ex)
	{
		if (!isAdded() || getActivity() == null)
			return;
		// Any request failure, for either call, ends with the download error toast.
		handleErrorDuringDownload();
		ex.printStackTrace();
	}

	@Override public void Wsdl2CodeEndedRequest()
	{
	}

	@Override public void Wsdl2CodeStartedRequest()
	{
	}

	private boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		// Only a fully mounted volume counts; MEDIA_MOUNTED_READ_ONLY and unmounted states return
		// false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	private boolean writeToFile(byte[] imageByte)
	{
		BufferedOutputStream bos = null;
		File pdf = null;

		File rootFolder = getContext().getExternalCacheDir();
		File applicationFolder = new File(rootFolder.getAbsolutePath() + "/" + APPLICATION_FOLDER);
		// The OCT folder is created on first use; if mkdirs fails, pdf stays null and the throw
		// below sends control to the error path.
		if (applicationFolder.exists())
		{
			pdf = getTaxReceiptFile();
		}
		else
		{
			if (applicationFolder.mkdirs())
			{
				pdf = getTaxReceiptFile();
			}

		}
		try
		{
			if (pdf != null)
			{
				bos = new BufferedOutputStream(new FileOutputStream(pdf));
			}
			if (bos == null)
			{
				throw new Exception();
			}
			// Returns true only after the whole array has been written, flushed and closed.
			bos.write(imageByte);
			bos.flush();
			bos.close();
			return true;
		}
		catch (Exception e)
		{
			// The stream is closed here on failure, and the error toast is shown before returning
			// false, so callers need not report it again.
			closeQuietly(bos);
			handleErrorDuringDownload();
			e.printStackTrace();
			return false;
		}
	}

	private static void closeQuietly(Closeable closeable)
	{
		try
		{
			// Close failures are ignored because this runs only on paths that have already failed.
			if (closeable != null)
				closeable.close();
		}
		catch (IOException ignored)
		{
		}
	}

	// Removes any previously cached copy so the receipt is always downloaded again
	private boolean checkIfTaxReceiptIsDownloaded()
	{
		File file = getTaxReceiptFile();
		if (file.exists())
		{
			file.delete();
		}
		return false;
	}

	private File getTaxReceiptFile()
	{
		File rootFolder = getContext().getExternalCacheDir();
		File applicationFolder = new File(rootFolder.getAbsolutePath() + "/" + APPLICATION_FOLDER);
		// The path is the external cache folder, then OCT, then the file name for taxYear, so it
		// changes whenever taxYear does.
		return new File(applicationFolder, getTaxReceiptFilename(taxYear));
	}

	private Uri getTaxReceiptUri()
	{
		File file = getTaxReceiptFile();
		// The authority string must match the FileProvider declared for the app, or getUriForFile
		// throws IllegalArgumentException.
		return FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), "ca.veldevio.file.provider", file);
	}

	private void handleErrorDuringDownload()
	{
		if (!isAdded() || getActivity() == null)
			return;
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		try
		{
			// The toast is posted to the UI thread so this works whichever thread the callback
			// runs on.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{

					Toast.makeText(getActivity().getApplicationContext(), R.string.ScreenTaxReceipt_Error_downloading,
						Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleNoTaxReceipt()
	{
		// Same guard and dialog cleanup as the download error, with the no-receipt message
		// instead.
		if (!isAdded() || getActivity() == null)
			return;
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		try
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{

					Toast.makeText(getActivity().getApplicationContext(), R.string.ScreenTaxReceipt_Error_no_tax_receipt,
						Toast.LENGTH_LONG).show();
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ScreenTaxReceipt_Open_Button:
				openTaxReceipt();
				break;
			case R.id.ScreenTaxReceipt_Action_Button:
				// The action button toggles the panel; the email and download actions hide it
				// again.
				if (buttonHolder.getVisibility() == View.VISIBLE)
				{
					buttonHolder.setVisibility(View.INVISIBLE);
				}
				else
				{
					buttonHolder.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ScreenTaxReceipt_Email_Button:
				emailTaxReceipt();
				break;
			case R.id.ScreenTaxReceipt_Download_Button:
				copyToDownloadedFolder();
				break;
		}
	}

	private void emailTaxReceipt()
	{
		buttonHolder.setVisibility(View.INVISIBLE);
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// An empty recipient list leaves the address for the user to enter.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);

		File attachmentFile = getTaxReceiptFile();
		// Shows a short toast instead when no receipt has been written for the current taxYear.
		if (attachmentFile.exists() && attachmentFile.canRead())
		{
			// Shared through the FileProvider with a read grant, as the Open button does.
			Uri uri = getTaxReceiptUri();
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.ScreenCertificate_Send_Mail)));
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_attachment), Toast.LENGTH_SHORT)
				.show();
		}
	}

	private void copyToDownloadedFolder()
	{
		buttonHolder.setVisibility(View.INVISIBLE);
		File sourceFile = getTaxReceiptFile();
		File targetFile = getFileInDownloads();
		FileChannel source = null;
		FileChannel destination = null;
		try
		{
			// An earlier copy in Downloads is overwritten with the whole receipt.
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(targetFile).getChannel();
			// Copies source.size() bytes into position 0 of the destination in one call.
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
		}
		catch (Exception e)
		{
			// Either channel may be null here, depending on which open failed.
			closeQuietly(source);
			closeQuietly(destination);
			e.printStackTrace();
			Toast.makeText(Objects.requireNonNull(getActivity()).getApplicationContext(),
				R.string.ScreenTaxReceipt_Error_copy, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(Objects.requireNonNull(getActivity()).getApplicationContext(), R.string.ScreenTaxReceipt_Success_copy,
			Toast.LENGTH_LONG).show();
		// Registers the copy in the Downloads folder with DownloadManager.
		addToDownloads(targetFile);
	}

	private File getFileInDownloads()
	{
		File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The mkdirs result does not change the outcome; both branches return the same file in
		// Downloads.
		if (downloadFolder.mkdirs())
			return new File(downloadFolder, getTaxReceiptFilename(taxYear));
		else
			return new File(downloadFolder, getTaxReceiptFilename(taxYear));
	}

	private void showDownloadAdobeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.ScreenTaxReceipt_PDF_application_not_found));
		// Yes opens the store listing; no just closes the dialog.
		builder.setPositiveButton(getResources().getString(R.string.ScreenTaxReceipt_Install_Adobe_yes),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					openAdobeViewerOnPlayStore();
				}
			});
		builder.setNegativeButton(getString(R.string.ScreenTaxReceipt_Install_Adobe_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		builder.show();
	}
}
