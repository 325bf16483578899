/*
 * Exports the app's settings to a user-chosen XML document and imports them back, using document
 * pickers started through AndroidX activity-result launchers. registerActivityLaunchersListeners
 * must run first, because it stores the activity, sets the root tag name and registers both
 * launchers, and the open, save, validation and export paths all read that shared static state. On
 * save, saveFile opens a create-document picker, and its result leads to writeFileContent, which
 * streams a root element, a timestamp header and the settings written by SettingsUtils. On open,
 * openFile opens a picker, and the chosen file is read into a string, checked by isValidXMLFile,
 * parsed into a DOM and passed to SettingsUtils. The getXML and writeXML helpers read and write
 * single elements whose tag is the key with underscores removed.
 */
package it.zenreno.quickdevicecontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import helpers.PrefsHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static-only holder for the import/export state, so every method works on whichever activity was
 * registered last.
 */
final class SettingsFileXmlSupport {

    /**
     * Both launchers stay null until registration; saveFile and openFile do nothing while they are
     * null.
     */
    static ActivityResultLauncher launchSaveFileActivity;
    static ActivityResultLauncher launchOpenFileActivity;
    /**
     * Supplies the content resolver for reading and writing and the context for every toast.
     */
    private static FragmentActivity mainFragmentActivity;

    /**
     * Root element name, set in registerActivityLaunchersListeners; export writes it and
     * validation requires the file's root to match it exactly.
     */
    private static String XMLSTANDARDTAG = "";
    /**
     * Name of the header element, which must be the first child of the root and hold non-empty
     * text for a file to pass validation.
     */
    private static final String PREF_PREFIX_KEY = "appsettingsheader";

    private SettingsFileXmlSupport() {
        // This class is not publicly instantiable.
        throw new RuntimeException("Utility Class");
    }

    static public void onSaveResult(ActivityResult result) {
        handleSaveResult(result);
    }

    static public void onOpenResult(ActivityResult result) {
        handleOpenResult(result);
    }

    /**
     * Only the text "true", in any case, gives true, so for example "yes" or "1" gives false and
     * not the default. The default is used only when no element or more than one element matches,
     * or when the single match is empty. Key "a_b" is looked up as tag "ab".
     */
    static public boolean getXMLbool(Document document, String itemData, boolean defaultData) {
        ArrayList<String> valueItem = new ArrayList<>();

        if (document != null) {
            // normalize merges adjacent text nodes, so getTextContent returns the element's text
            // in one piece.
            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName(itemData.replace("_", ""));

            for (int temp = 0; temp < nList.getLength(); temp++) {
                valueItem.add(nList.item(temp).getTextContent());
            }
        }
        if (valueItem.size() == 1 && !valueItem.get(0).isEmpty()) {
            return valueItem.get(0).equalsIgnoreCase("true");
        } else {
            return defaultData;
        }
    }

    /**
     * Same lookup rules as getXMLbool. Text that is not a valid int, such as "12a" or a value
     * beyond the int range, makes parseInt throw NumberFormatException to the caller rather than
     * returning the default.
     */
    static public int getXMLint(Document document, String itemData, int defaultData) {
        ArrayList<String> valueItem = new ArrayList<>();

        if (document != null) {
            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName(itemData.replace("_", ""));

            for (int temp = 0; temp < nList.getLength(); temp++) {
                valueItem.add(nList.item(temp).getTextContent());
            }
        }
        if (valueItem.size() == 1 && !valueItem.get(0).isEmpty()) {
            return Integer.parseInt(valueItem.get(0));
        } else {
            return defaultData;
        }
    }

    /**
     * Returns "" both when the key is missing or duplicated and when its single element is empty,
     * so callers cannot tell those cases apart.
     */
    static public String getXMLstring(Document document, String itemData) {
        ArrayList<String> valueItem = new ArrayList<>();

        if (document != null) {
            document.getDocumentElement().normalize();
            NodeList nList = document.getElementsByTagName(itemData.replace("_", ""));

            for (int temp = 0; temp < nList.getLength(); temp++) {
                valueItem.add(nList.item(temp).getTextContent());
            }
        }
        if (valueItem.size() == 1 && !valueItem.get(0).isEmpty()) {
            return valueItem.get(0);
        } else {
            return "";
        }
    }

    /**
     * Accepts only one shape: document start, a root tag equal to XMLSTANDARDTAG, whitespace text,
     * a first child named by PREF_PREFIX_KEY, non-empty text, then that child's end tag. For
     * example, a root followed by a newline and an indented header element holding a timestamp
     * passes. A header written on the same line as the root fails, because the event after the
     * root is then START_TAG and not TEXT.
     */
    private static boolean isValidXMLFile(final String xmlFileContent)
            throws IOException, XmlPullParserException {
        boolean isValid = false;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName return the local name, so a prefixed root would still
        // be compared by its local part.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        String startTagName;
        String startSubTagName;
        String indexTag;
        int xmlEvent;

        xpp.setInput(new StringReader((xmlFileContent)));

        xmlEvent = xpp.getEventType();

        if (xmlEvent == XmlPullParser.START_DOCUMENT) {
            MyDebug.println("Start document");
            xmlEvent = xpp.next();

            // Each step advances exactly one event, so any comment or processing instruction in
            // these positions makes the check fail.
            if (xmlEvent == XmlPullParser.START_TAG) {
                MyDebug.println("Start tag");
                startTagName = xpp.getName();
                MyDebug.println(startTagName);
                xmlEvent = xpp.next();
                MyDebug.println(String.valueOf(xmlEvent));

                if (xmlEvent == XmlPullParser.TEXT) {
                    MyDebug.println("Text tag");
                    xmlEvent = xpp.next();
                    if (xmlEvent == XmlPullParser.START_TAG) {
                        MyDebug.println("Start tag");
                        startSubTagName = xpp.getName();
                        MyDebug.println(startSubTagName);
                        xmlEvent = xpp.next();
                        if (xmlEvent == XmlPullParser.TEXT) {
                            MyDebug.println("Text tag");
                            indexTag = xpp.getText();
                            MyDebug.println(indexTag);
                            xmlEvent = xpp.next();
                            if (xmlEvent == XmlPullParser.END_TAG) {
                                MyDebug.println("End tag");
                                // Only the tag names and the length of the header text are checked
                                // here; the rest of the document is first examined when it is
                                // parsed.
                                if (startTagName.compareTo(XMLSTANDARDTAG) == 0
                                        && startSubTagName.compareTo(PREF_PREFIX_KEY.replace("_", ""))
                                        == 0) {
                                    try {
                                        MyDebug.Log_d("__indexTag__", indexTag);
                                        int tmpValue = indexTag.length();
                                        MyDebug.println(String.valueOf(tmpValue));

                                        if (tmpValue > 0) {
                                            isValid = true;
                                            MyDebug.println("__It is a valid XML file__");
                                        }
                                    } catch (NumberFormatException exception) {
                                        MyDebug.printStackTrace(exception);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * A cancelled picker returns a result code other than RESULT_OK, so nothing is opened and no
     * message is shown.
     */
    private static void handleOpenResult(ActivityResult activityResult) {
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();

        if (resultCode == Activity.RESULT_OK && data != null) {
            openFileActivity(data.getData());
        }
    }

    /**
     * Same filtering as the open result: cancelling the save picker writes nothing.
     */
    private static void handleSaveResult(ActivityResult activityResult) {
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();

        if (resultCode == Activity.RESULT_OK && data != null) {
            saveFileActivity(data.getData());
        }
    }

    /**
     * The picker filters for the text/xml MIME type, and the result arrives in onOpenResult.
     */
    public static void openFile() {
        if (launchOpenFileActivity != null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/xml");
            launchOpenFileActivity.launch(intent);
        }
    }

    /**
     * A null Uri leaves stringContent null, which is reported as an invalid settings file.
     */
    private static void openFileActivity(Uri fileUri) {
        String stringContent = null;
        if (fileUri != null) {
            try {
                stringContent = readFileContent(fileUri);
            } catch (IOException exception) {
                // An unreadable file is silently ignored
                return;
            }
        }

        // Any import exception, including a bad integer during settings reading, ends the import
        // with the same message as a file that is not a settings file.
        try {
            if (stringContent != null && isValidXMLFile(stringContent)) {
                parseXMLstring(stringContent);
            } else {
                Toast.makeText(mainFragmentActivity,
                        mainFragmentActivity.getString(R.string.widgetconfig_notXMLvalidfile), Toast.LENGTH_LONG).show();
            }

        } catch (Exception exception) {
            Toast.makeText(mainFragmentActivity,
                    mainFragmentActivity.getString(R.string.widgetconfig_notXMLvalidfile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The string is turned back into UTF-8 bytes because DocumentBuilder parses a stream.
     */
    private static void parseXMLstring(String stringContent) {
        // get StreamString from String
        ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(stringContent.getBytes(StandardCharsets.UTF_8));

        // Parsing
        Document xmlFile = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Refusing DOCTYPE declarations makes a file that contains one fail to parse, so no
            // settings are applied from it.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            try {
                // A parse failure is only logged and leaves xmlFile null, so the import ends
                // without applying settings and without a toast.
                xmlFile = dBuilder.parse(xmlInputStream);
            } catch (IOException e) {
                MyDebug.printStackTrace(e);
            } catch (SAXException e) {
                MyDebug.printStackTrace(e);
            }
        } catch (ParserConfigurationException e) {
            MyDebug.printStackTrace(e);
        }

        if (mainFragmentActivity != null && xmlFile != null) {
            SettingsUtils.settingsReadFromXmlFile(mainFragmentActivity, xmlFile);
        }
    }

    /**
     * The stream is decoded with InputStreamReader's default charset, not a charset declared in
     * the file.
     */
    private static String readFileContent(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        if (mainFragmentActivity != null) {
            InputStream inputStream = mainFragmentActivity.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                // Lines are rejoined with "\n", so the original line endings are normalized; an
                // unregistered activity yields an empty string, which then fails validation.
                // The reader closes the stream also when a read fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                        stringBuilder.append("\n");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Call this before the activity is started, because AndroidX only allows
     * registerForActivityResult before the STARTED state and throws otherwise. Calling it again
     * replaces the stored activity and both launchers.
     */
    static public void registerActivityLaunchersListeners(FragmentActivity fragmentActivity,
                                                          PreferenceFragmentCompat preferenceFragment,
                                                          Preference.OnPreferenceClickListener onClickListener) {
        mainFragmentActivity = fragmentActivity;

        if (mainFragmentActivity != null) {
            // The root tag is derived from the package name, so only files exported by a package
            // that yields the same tag pass validation.
            XMLSTANDARDTAG = PrefsHelper.getSettingsTag(mainFragmentActivity.getPackageName(),
                    "_XMLFormatSettingsFile");

            launchOpenFileActivity = mainFragmentActivity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    SettingsFileXmlSupport::onOpenResult);

            launchSaveFileActivity = mainFragmentActivity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    SettingsFileXmlSupport::onSaveResult);
        }

        // The same listener is attached to both the import and the export preference; preferences
        // missing from the fragment are skipped.
        if (preferenceFragment != null && onClickListener != null) {
            Preference importSettingsPref = preferenceFragment.findPreference("button_importsettings");
            if (importSettingsPref != null) {
                importSettingsPref.setOnPreferenceClickListener(onClickListener);
            }
            Preference exportSettingsPref = preferenceFragment.findPreference("button_exportsettings");
            if (exportSettingsPref != null) {
                exportSettingsPref.setOnPreferenceClickListener(onClickListener);
            }
        }
    }

    /**
     * The suggested name follows qdc_settings_yyyyMMdd_HHmmss.xml in local time; the picker may
     * let the user change it, and the result arrives in onSaveResult.
     */
    public static void saveFile() {
        if (launchSaveFileActivity != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date date = new Date();

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/xml");
            intent.putExtra(Intent.EXTRA_TITLE, "qdc_settings_" + simpleDateFormat.format(date) + ".xml");
            launchSaveFileActivity.launch(intent);
        }
    }

    private static void saveFileActivity(Uri fileUri) {
        if (fileUri != null) {
            writeFileContent(fileUri);
        }
    }

    /**
     * The order of writes matches what isValidXMLFile expects: the root tag, then the header
     * element with a timestamp, then the settings, then the root end tag.
     */
    private static void writeFileContent(Uri uri) {
        ParcelFileDescriptor pfd = null;
        FileOutputStream outputStream = null;
        try {
            if (mainFragmentActivity == null) {
                return;
            }

            // Mode "wt" truncates an existing document, so no bytes of a longer old file remain.
            pfd = mainFragmentActivity.getContentResolver().
                    openFileDescriptor(uri, "wt");

            if (pfd == null) {
                Toast.makeText(mainFragmentActivity,
                        mainFragmentActivity.getString(R.string.widgetconfig_exportxmlfileioerror),
                        Toast.LENGTH_LONG).show();
                return;
            }

            outputStream = new FileOutputStream(pfd.getFileDescriptor());

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(outputStream, "UTF-8");
            // The declaration states UTF-8 with standalone="yes", matching the encoding passed to
            // setOutput.
            xmlSerializer.startDocument(null, true);
            // Indentation puts whitespace text between the root start tag and the header, which is
            // the TEXT event isValidXMLFile requires before the header.
            xmlSerializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            xmlSerializer.startTag(null, XMLSTANDARDTAG);

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date date = new Date();
            // The header's non-empty timestamp is what later lets validation accept this file.
            writeXMLstring(xmlSerializer, PREF_PREFIX_KEY,
                    simpleDateFormat.format(date));

            SettingsUtils.settingsWritetoXmlFile(mainFragmentActivity, xmlSerializer);

            xmlSerializer.endTag(null, XMLSTANDARDTAG);

            xmlSerializer.endDocument();
            // Flushing before close pushes the serializer's buffered output into the stream, so no
            // part of the document is lost.
            xmlSerializer.flush();

            outputStream.close();

            pfd.close();

            // Success is reported whenever no IOException reaches this method; write errors caught
            // inside the writeXML helpers do not stop this toast.
            Toast.makeText(mainFragmentActivity,
                    mainFragmentActivity.getString(R.string.widgetconfig_exportxmlfilesuccess),
                    Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            MyDebug.printStackTrace(e);
            if (mainFragmentActivity != null) {
                Toast.makeText(mainFragmentActivity,
                        mainFragmentActivity.getString(R.string.widgetconfig_exportxmlfileioerror),
                        Toast.LENGTH_LONG).show();
            }
        } finally {
            // After an IOException the stream and the descriptor are still open; closing them
            // again after success does nothing.
            try {
                if (outputStream != null) outputStream.close();
                if (pfd != null) pfd.close();
            } catch (IOException e) {
                MyDebug.printStackTrace(e);
            }
        }
    }

    /**
     * Writes one element whose tag is the key with underscores removed; getXMLbool reads it back
     * with the same tag. IOException is logged and not passed on, so the export carries on without
     * that element.
     */
    static public void writeXMLbool(XmlSerializer xmlSerializer, String itemData, boolean value) {
        try {
            xmlSerializer.startTag(null, itemData.replace("_", ""));
            xmlSerializer.text(String.valueOf(value));
            xmlSerializer.endTag(null, itemData.replace("_", ""));
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * Written as decimal text, which getXMLint parses back with Integer.parseInt.
     */
    static public void writeXMLint(XmlSerializer xmlSerializer, String itemData, int value) {
        try {
            xmlSerializer.startTag(null, itemData.replace("_", ""));
            xmlSerializer.text(String.valueOf(value));
            xmlSerializer.endTag(null, itemData.replace("_", ""));
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * String.valueOf on a null String gives the text "null", so a null value is written as that
     * word and not as an empty element.
     */
    static public void writeXMLstring(XmlSerializer xmlSerializer, String itemData, String value) {
        try {
            xmlSerializer.startTag(null, itemData.replace("_", ""));
            xmlSerializer.text(String.valueOf(value));
            xmlSerializer.endTag(null, itemData.replace("_", ""));
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }
}
