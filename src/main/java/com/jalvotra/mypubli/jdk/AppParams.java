package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.SetUtils;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.jalvotra.mypubli.jdk.ads.AdsAdmob;
import com.jalvotra.mypubli.jdk.ads.AdsAppBrain;
import com.jalvotra.mypubli.jdk.ads.AdsAppLovin;
import com.jalvotra.mypubli.jdk.ads.AdsClass;
import com.jalvotra.mypubli.jdk.ads.AdsMyPubli;
import com.jalvotra.mypubli.jdk.ads.AdsStartApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class AppParams
{
    /**
     * SHOW_* values 0-4 are array indexes into adsNetworks. SHOW_NONE and SHOW_NEXT are out of
     * range on purpose, so range checks treat them as no network.
     */
    public static final int SHOW_ERROR=-1;
    public static final int SHOW_ADMOB=0;
    public static final int SHOW_APPLOVIN=1;
    public static final int SHOW_MYPUBLI=2;
    public static final int SHOW_APPBRAIN=3;
    public static final int SHOW_STARTAPP=4;
    public static final int SHOW_NONE=99;
    public static final int SHOW_NEXT=98;

    /**
     * These are alias spellings with the same values as the constants above.
     */
    public static final int SHOW_APP_LOVIN=1;
    public static final int SHOW_MY_PUBLI=2;
    public static final int SHOW_APP_BRAIN=3;
    public static final int SHOW_START_APP=4;

    static final String COOKIE_DETAILS_URL="https://server1.example/publicitat2/privatePolicy.xml";
    static final String[] URLS={"https://server1.example/publicitat2","https://server2.example/publicitat2","https://server3.example/publicitat2"}; // Servidors disponibles
    private final String PUBLI_JDK_VERSION="v1.0.56";

    public static final int POSITION_TOP=0;
    public static final int POSITION_BOTTOM=1;

    public static final int SHOW_COOKIES_MESSAGE_ALWAYS=0;
    public static final int SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED=1;
    public static final int SHOW_COOKIES_MESSAGE_NEVER=2;

    /**
     * Codes are lower case ISO country codes. Entry 0 must stay the placeholder used for an
     * unknown country.
     */
    final String[] EUROPEAN_COUNTRIES={"unknow","at","be","bg","cy","cz","de","dk","ee","es","fi","fr","gb","gl","gr","hr","hu","ie","it","lt","lu","lv","mt","nl","pl","pt","ro","se","si","sk"}; // Lista de les cadenes de caràcters de paisos de cookies

    private ViewGroup surfaceTop=null;
    private ViewGroup surfaceBottom=null;

    private Gson json=null;
    private AppParams owner=null; // Referència al AppParams (per a poder-la referenciar des de classes internes)
    private PubliInterface activity=null; // Referència a l'Activity
    private SharedPreferences settings=null; // Paràmetres de la sessió anterior
    private String sessionId;

    private Map params=null; // Maps for the default parameters
    private Map extra=null; // Maps for the extra parameters
    private String packageName=null; // Nom del package (necessari per a demanas l'anuncis)
    private String appId=null;
    private ErrorEx serverError=null; // Error generat contactant amb el servidor
    private String appLang=null; // Idioma seleccionat (cadena de text)
    private String lang=null; // Idioma del dispositiu o de l'usuari
    private String country=null;
    private String serverUrl=null; // Server que està trucant
    private int cookiesMode=SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED;

    private String SETTINGS_FIRST_TIME=null;
    private String SETTINGS_COOKIES_ACCEPTED=null;

    private Date lastPopup=null;
    private boolean initialitzed=false;
    private AdsClass[] adsNetworks=null; // Array amb el SDK de cada network

    /**
     * These defaults are read when initPublicitat() is called with no arguments, so the setters
     * must be called before it.
     */
    private int DEFAULT_BANNER_NETWORK=SHOW_MYPUBLI;
    private int DEFAULT_INTERSTITIAL_NETWORK=SHOW_MYPUBLI;
    private int[] DEFAULT_POPUP_NETWORK={SHOW_MYPUBLI }; // Default popups
    private int DEFAULT_REWARDED_NETWORK=SHOW_NONE;
    private int DEFAULT_POSITION=POSITION_TOP;
    private int DEFAULT_POPUP_COUNTER=5;
    private int DEFAULT_POPUP_TIME=240;
    private String DEFAULT_ADMOB_BANNER_ID="none";
    private String DEFAULT_ADMOB_POPUP_ID="none";
    private String DEFAULT_ADMOB_REWARDED_ID="none";
    private String DEFAULT_STARTAPP_APP_ID="none";

    private boolean showedNewPackageDialog=false;
    private boolean showedUpgradeVersionDialog=false;
    private boolean showedAvailableVersionDialog=false;
    private boolean firstTime=true;
    private boolean cookieAccepted=false;
    private boolean lastPopupHasShowed=false;
    private Vector promoteApps=null;
    private int promoteIndex=-1;

    /**
     * These copy the defaults at construction time; later setDefault* calls do not change them
     * until initPublicitat recomputes them.
     */
    int bannerNetwork=DEFAULT_BANNER_NETWORK;
    int interstitialNetwork=DEFAULT_INTERSTITIAL_NETWORK;
    int[] popupNetworks=DEFAULT_POPUP_NETWORK;
    int rewardedNetwork=DEFAULT_REWARDED_NETWORK;
    int popupCounter=DEFAULT_POPUP_COUNTER;
    int popupTime=DEFAULT_POPUP_TIME;
    int popupListCounter=0;

    private final int MESSAGE_LANGUAGE=0;
    private final int MESSAGE_TITLE=1;
    private final int MESSAGE_UPGRADE=2;
    private final int MESSAGE_REPLACE=3;
    private final int MESSAGE_GOTO_GOOGLE_PLAY=4;
    private final int MESSAGE_UPGRADE_AVAILABLE=5;
    private final int MESSAGE_OK=6;
    private final int MESSAGE_CANCEL=7;
    private final int MESSAGE_COOKIE=8;
    private final int MESSAGE_COOKIE_DETAILS=9;
    private final String[][] MESSAGES= // Missatges traduïts
            {
                    {
                            "EN",
                            "Notice",
                            "To run, you must upgrade the latest version of this application",
                            "To run, this version must be replaced",
                            "Go to a Google Play",
                            "Is available a new version of this application, do you want to upgrade it?",
                            "Ok",
                            "Cancel",
                            "In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
                            "Details"
                    },
                    {
                            "CA",
                            "Avís",
                            "Per a poder utilitzar aquesta aplicació has de descarregar l'última versió",
                            "Per a poder utilitzar aquesta aplicació has de substituir-la per una de nova",
                            "Anar a Google Play",
                            "Hi ha disponible una nova versió d'aquesta aplicació, vols actualitzar-la ?",
                            "Acceptar",
                            "Cancel·lar",
                            "A aquesta aplicació s'utilitzen identificadors de dispositiu per a personalitzar el contingut i els anuncis, amb l'objectiu d'oferir funcions a mitjans socials i analitzar el trànsit. A més a més, compartim aquest identificadors i altra informació sobre el seu dispositiu amb els nostres partners de mitjans socials, de publicitat i d'anàlisi web.",
                            "Veure detalls"
                    },
                    {
                            "ES",
                            "Aviso",
                            "Para poder funcionar debe descargar la última versión de esta aplicación",
                            "Para poder funcionar debe sustituir esta versión por otra más reciente",
                            "Ir a Google Play",
                            "Está disponible una nueva versión de esta aplicación, ¿ deseas actualizarla ?",
                            "Aceptar",
                            "Cancelar",
                            "En esta aplicación se usan identificadores de dispositivo para personalizar el contenido y los anuncios, con el fin de ofrecer funciones de medios sociales y para analizar el tráfico. Además, compartimos estos identificadores y otra información sobre su dispositivo con nuestros partners de medios sociales, de publicidad y de análisis web.",
                            "Ver detalles"
                    },
                    {
                            "FR",
                            "Délai",
                            "Pour fonctionner, vous devez télécharger la dernière version",
                            "Pour exécuter cette version doit être remplacé",
                            "Accéder à Google Play",
                            "disponible une nouvelle version de cette application, voulez-vous améliorer?",
                            "Ok",
                            "Annuler",
                            "In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
                            "Details"
                    },
                    {
                            "IT",
                            "Avviso",
                            "Per funzionare è necessario scaricare l\\'ultima versione",
                            "Per eseguire questa versione deve essere sostituito",
                            "Vai a Google Play",
                            "disponibile una nuova versione di questa applicazione, vuoi aggiornare?",
                            "Ok",
                            "Cancellare",
                            "In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
                            "Details"
                    },
                    {
                            "PT",
                            "Aviso",
                            "Para funcionar você deve baixar a versão mais recente",
                            "Para executar esta versão deve ser substituído",
                            "Vá para Google Play",
                            "disponível uma nova versão deste aplicativo, você quer atualizar?",
                            "Ok",
                            "Cancelar",
                            "In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
                            "Details"
                    }
            };

    public AppParams(PubliInterface _activity, String _packageName)
    {

        packageName=_packageName; // Guardar nom del package
        activity = _activity; // Guardar instància d'activitat
        owner=this;

        // Preference keys are prefixed with the package name. getPreferences is private to this
        // activity, so another activity would start over as a first run.
        SETTINGS_FIRST_TIME=((Activity)activity).getPackageName()+".publi.firstTime";
        SETTINGS_COOKIES_ACCEPTED=((Activity)activity).getPackageName()+".publi.cookies";

        settings = ((Activity)activity).getPreferences(Context.MODE_PRIVATE); // Carregar informació de la sessió anterior
        firstTime=settings.getBoolean(SETTINGS_FIRST_TIME,true);
        // The stored cookie flag defaults to true, but on a first run it is forced to false so the
        // notice is shown.
        cookieAccepted=settings.getBoolean(SETTINGS_COOKIES_ACCEPTED,true); // Provisionalemnt
        if (firstTime) cookieAccepted=false;

        json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        params=Collections.synchronizedMap(new HashMap());
        extra=new HashMap();

        // Obtenim l'idioma del dispositiu
        Locale locale = ((Activity)activity).getResources().getConfiguration().locale;
        lang = StringUtils.toLowerCase(LocaleUtils.getISO1Language(locale));

        country=StringUtils.toLowerCase(LocaleUtils.getISO1Country(locale));
        // An unknown country becomes "unknow", which is in EUROPEAN_COUNTRIES. Devices without a
        // country are therefore treated as European and get the cookie notice.
        if (StringUtils.isEmpty(country)) country=EUROPEAN_COUNTRIES[0]; // Si des del dispositiu no ho sabem ens posem el Unknow

        serverError = new ErrorEx(); // La classe de gestió d'errors
    }
    public void init()
    {

        // The notice is shown before the server call starts, on the caller's thread. init must
        // therefore be called from the UI thread.
        if(isFromEurope() && (cookiesMode==SHOW_COOKIES_MESSAGE_ALWAYS || (cookiesMode==SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED && !cookieAccepted)))
        {
            showCookiesMessage();
        }


        // Network I/O has to run off the main thread. params is written here while the UI thread
        // can read it. initPublicitat should wait for the INIT_PUBLICITAT event, otherwise it sees
        // server values still missing.
        new Thread(new Runnable() // Generem un nou thread per connectar amb el servidor
        {
            @Override
            public void run()
            {
                // Guardem informació corresponent a la versió publi-jdk
                String apkSignature=getSignature((Context)activity);
                boolean isDebug=detectIsDebug(apkSignature);
                ErrorEx error=new ErrorEx();


                params.put("publiJdkVersion", PUBLI_JDK_VERSION);
                params.put("owner", "@2019, Acme Holdings");
                params.put("signature", apkSignature); // Signatura de l'app
                params.put("isDebug", NumberToString.toStringTrueFalse(isDebug));
                params.put("isFromEurope", isFromEurope());
                params.put("cookieAccepted", cookieAccepted);
                params.put("language", lang);
                params.put("country", country);

                // Connectem amb el servidor
                Map httpParams = new HashMap(); // Indicar els paràmetres
                httpParams.put("package", packageName); // Indicar nom del package
                httpParams.put("action", "getApp"); // Indicar l'acció concreta "Obté les dades de l'aplicació"

                if(firstTime) httpParams.put("firstTime", "T");

                String data = null;
                Random random=new Random();
                // The start server is random to spread load. The loop then tries each of the 3
                // URLS once, wrapping around; for example, a start of 2 tries 2, 0, 1. It stops at
                // the first that returns non-empty data without error.
                int index=random.nextInt(URLS.length);
                int serverCounter=0;
                boolean ok=false;

                // The "status:" and "error:" keys end with a colon, which keeps them apart from
                // the "error" key used below.
                params.put("status:", "checking servers ("+index+")");
                while(serverCounter<URLS.length && !ok) // Anar provant un per un tots els servers
                {
                    // numServer is 1-based only for the labels stored in params.
                    int numServer=index+1;
                    serverUrl = URLS[index];
                    String url = FileUtils.concatFolder(serverUrl, "apis"); // Afegir carpeta apis al final
                    data = getHttpService(url, httpParams, error);

                    if(error.getError()==null && !StringUtils.isEmpty(data))
                    {
                        params.put("server "+numServer, "connected");
                        ok=true;
                    }
                    else
                    {
                        if(error.getError()!=null) params.put("server "+numServer, "offline");
                        else params.put("server "+numServer, "datos erróneos");
                        // The same ErrorEx is reused for every attempt, so it is cleared before
                        // the next server. serverUrl stays null when every server fails.
                        error.clearErrors();
                        serverUrl = null;
                    }
                    serverCounter++;
                    index++;
                    if(index>=URLS.length) index=0;
                }

                // Processar dades retornades
                params.put("status:", "processing server response");
                PubliTransport transport = null;
                if (data != null && data.length() > 0)
                {
                    // Parsejar JSON rebut
                    try
                    {
                        // Any parse failure leaves transport null and records the reason in
                        // serverError. The user-facing result is then the same as no server.
                        transport = json.fromJson(data, PubliTransport.class);
                    } catch (JsonSyntaxException e)
                    {
                        // Incluim l'error corresponent
                        serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
                    } catch (JsonIOException e)
                    {
                        // Incluim l'error corresponent
                        serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
                    } catch (IllegalArgumentException e)
                    {
                        // Incluim l'error corresponent
                        serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
                    } catch (Exception e)
                    {
                        // Incluim l'error corresponent
                        serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
                    }

                    if (transport != null)
                    {
                        // Extraure els valors a mostrar
                        String publiNetworkStr=StringUtils.notEmpty(transport.getPubliNetwork(),"error"); // Obtenir Publi_Network
                        String networkName=StringUtils.getParam(publiNetworkStr,':',0); // Obtenir nom de network de banner
                        String networkId=StringUtils.getParam(publiNetworkStr,':',1); // Obtenir id de network de banner
                        String intertitialName=StringUtils.getParam(publiNetworkStr,':',2); // Obtenir nom de network d'intertitial
                        String intertitialId=StringUtils.getParam(publiNetworkStr,':',3); // Obtenir id de network d'intertitial
                        params.put("banner", networkName); // Afegir network, key "banner"
                        if (StringUtils.isNotEmpty(networkId)) params.put("bannerId", networkId); // Afegir id de banner (per a cas de admob, key "bannerId"
                        params.put("intertitial", intertitialName); // Afegir network, key "intertitial"
                        if (StringUtils.isNotEmpty(intertitialId)) params.put("intertitialId", intertitialId); // Afegir id de intertitial (per a cas de admob, key "intertitialId"
                        params.put("newPackage", transport.getPackage()); // Afegir nou package si n'hi hagués
                        params.put("upgradeVersion", NumberToString.toString(transport.getVersio())); // Afegir versió recomanada
                        // Server variables are merged after the fixed keys and may overwrite any
                        // of them, including "developer" and "promoteApp*".
                        addVariables(transport.getVariables()); // Afegir variables
                        // firstTime is cleared and saved only after a parsed server reply. A
                        // failed first launch is therefore retried as a first time on the next
                        // start.
                        firstTime=false;

                        // Guardar informació de la sessió
                        SharedPreferences.Editor editor= settings.edit();
                        editor.putBoolean(SETTINGS_FIRST_TIME, firstTime);
                        editor.commit();

                        params.put("error:", "None");
                    } else
                    {
                        params.put("error", "Servidor no encontrado");
                    }
                } else
                {
                    params.put("error", "Servidor no encontrado");
                }

                params.put("appVersion", "v"+getAppVersion()); // Guardar versió de l'app
                params.put("firstTime", firstTime); // Guardar info de primera vegada

                // "developer" gets a default only when neither the server nor setDeveloper
                // supplied one.
                if(!params.containsKey("developer")) params.put("developer", "Acme Play"); // Valor per defecte

                // Montem la llista d'apps a promocionar en cas que no estiguin instal·lades
                promoteApps=new Vector();
                promoteIndex=-1;
                // The keys looked up are "promoteApp" and "promoteApp1" to "promoteApp9", at most
                // 10 apps, kept in that order. Apps that are installed, or that the host filters
                // out, are skipped.
                for(int cont1=0;cont1<10;cont1++)
                {
                    String name="promoteApp";
                    if(cont1>0) name+=cont1;
                    String promoteApp=(String)params.get(name);
                    if(StringUtils.isNotEmpty(promoteApp))
                    {
                        Intent intent = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
                        if(intent==null) // La app no està installada
                        {
                            boolean filtered=activity.promoteApp(promoteApp); // Donem oportunitat de filtrar la app
                            if(!filtered) promoteApps.add(promoteApp);
                        }
                    }
                }
                if(promoteApps.size()>0) promoteIndex=0; // Si tenim apps recomanades les mostrem al principi com a intertitial
                // The host is notified last, after params and the promotion list are complete. The
                // callback runs on this worker thread, not the UI thread.
                if (activity != null)
                {
                    // Notificar que ja tenim l'informació preparada
                    params.put("status:", "complited");
                    activity.onHandle(owner, "INIT_PUBLICITAT", null);
                }
            }
        }).start();
    }

    /**
     * Obté el valor del servei web indicat
     * @param url Direcció del servei
     * @param httpParams Paràmetres de la petició
     */
    private String getHttpService(String url, Map httpParams, ErrorEx error)
    {
        String data = null;
        // The request uses method mode 1 with encoded parameters, the current session id and a
        // 5000 ms timeout. The exact meaning of these arguments is defined by HttpUtils.
        HttpURLConnection connection = HttpUtils.requestUrlConnection(url, 1, HttpUtils.encodeParams(httpParams), null, sessionId, 5000, error);
        // Comprovar si retorna 301, 302 o 303
        boolean redirect = false;
        int status;
        try
        {
            status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) // si la connexió no funciona
            {
                // HttpURLConnection does not follow redirects that change protocol, such as http
                // to https. So one 301, 302 or 303 hop is followed by hand, resending the same
                // parameters to the Location URL. A second redirect is not followed.
                if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true; // detectar si és un redirect
            }
        } catch (IOException e)
        {
        }
        if (redirect)
        {
            url = connection.getHeaderField("Location"); // Obtenir la direcció instruida
            HttpUtils.disconnect(connection, error);
            connection = HttpUtils.requestUrlConnection(url, 1, HttpUtils.encodeParams(httpParams), null, sessionId, 5000, error);
        }

        // Recuperar dades de connexió per a mantenir el sessionId
        String newSessionId = HttpUtils.getSessionId(connection);
        if (!StringUtils.isEmpty(newSessionId))
        {
            sessionId = newSessionId;
        }
        InputStream in = HttpUtils.getInputStream(connection, url, error);
        if (in != null && error.getError() == null) data = StreamUtils.inputStreamToString(in, "utf-8", error);
        HttpUtils.disconnect(connection, error);

        return data;
    }

    /**
     * Afegeix les variables rebudes del servidor (una per línia, clau=valor)
     * @param variables Text amb les variables
     */
    private void addVariables(String variables)
    {
        if(StringUtils.isNotEmpty(variables))
        {
            // Lines are split on the platform line separator, which is "\n" on Android. A line
            // without "=" gets an empty value, and blank keys are dropped. For example
            // "popupCounter = 3" stores "3" under "popupCounter".
            String[] vars = variables.split(System.getProperty("line.separator"));
            if (vars != null && vars.length > 0)
            {
                for (int cont1 = 0; cont1 < vars.length; cont1++)
                {
                    String key = StringUtils.getParam(vars[cont1], '=', 0).trim();
                    String value = StringUtils.getParam(vars[cont1], '=', 1).trim();
                    if (StringUtils.isNotEmpty(key)) // Processar només si l'indicador no està buit
                    {
                        params.put(key, value);
                    }
                }
            }
        }

    }
    /**
     * Comprova el tipus de signatura que té la app
     * @param signature La signatura
     */
    private boolean detectIsDebug(String signature)
    {
        // A debug build is recognised only by the text "debug" appearing, in any case, in the
        // certificate subject string produced by getSignature.
        return StringUtils.stringPos(signature, "debug", 0, false) != -1;
    }

    /**
     * Obté la signatura de l'aplicació
     * @returns La signatura de l'app
     */
    private String getSignature(Context context)
    {
        // One "[subject, SN=serial]" block is added per signing certificate. On a lookup or
        // certificate failure the blocks built so far are returned, possibly "".
        String res = "";
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                byte[] rawCert = signature.toByteArray();
                InputStream certStream = new ByteArrayInputStream(rawCert);
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
                res += "[" + x509Cert.getSubjectDN() + ", SN=" + x509Cert.getSerialNumber() + "]";
            }
        } catch (CertificateException e)
        {
        } catch (PackageManager.NameNotFoundException e)
        {
        }
        return res;
    }

    /**
     * Obrim un diàleg emergent d'avís de versió de paquet
     * @param index És l'índex al array de missatges
     * @param packageName El nom del paquet al qual volem anar
     * @param openIfExist Indica si en cas que el paquet ja estigui instal·lat l'obrim (o no)
     */
    private void openDialog(int index, final String packageName, final boolean openIfExist)
    {
        // Dialog texts follow appLang, not the device language. Without a matching language they
        // fall back to English at index 0.
        int langIndex=getLangIndex();

        AlertDialog.Builder builder=new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][index]);
        builder.setCancelable(true);
        builder.setPositiveButton
                (
                        MESSAGES[langIndex][MESSAGE_GOTO_GOOGLE_PLAY],
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                openPackage((Activity)activity, packageName, openIfExist); // Si el paquet ja existeix el saltarà
                                dialog.cancel();
                            }
                        }
                );
        // Dismissing the mandatory dialog closes the activity, so the app cannot be used without
        // taking the store action.
        builder.setOnCancelListener
                (
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                ((Activity)activity).finish();
                            }
                        }
                );
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Obtenir un index que ens diu en quin idioma estem treballant
     */
    private int getLangIndex()
    {
        // Obtenir l'idioma amb el qual han de sortir els caixetins
        int langIndex=-1;
        // Row 0 of each MESSAGES entry is the language code. It is compared ignoring case, so the
        // lower-case appLang "ca" matches "CA". A null or unknown appLang gives 0.
        for(int cont1=0;langIndex==-1 && cont1<MESSAGES.length;cont1++)
        {
            if(MESSAGES[cont1][0].equalsIgnoreCase(appLang)) langIndex=cont1; // Guardem l'idioma de l'aplicació
        }
        if(langIndex==-1) langIndex=0;
        return langIndex;
    }
    /**
     * Obrim un diàleg emergent de Sí o No
     * @param index És l'índex al array de missatges
     * @param packageName El nom del paquet al qual volem anar
     */
    private void openYesNoDialog(int index, final String packageName)
    {
        // Obtenir l'idioma amb el qual han de sortir els caixetins
        int langIndex=getLangIndex();

        AlertDialog.Builder builder=new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][index]);
        builder.setCancelable(true);
        builder.setPositiveButton
                (
                        MESSAGES[langIndex][MESSAGE_GOTO_GOOGLE_PLAY],
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                openPackage((Activity)activity, packageName, false); // No volem que el salti si el paquet ja existeix
                                dialog.cancel();
                            }
                        }
                );
        builder.setNegativeButton
                (
                        MESSAGES[langIndex][MESSAGE_CANCEL],
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        }
                );
        builder.setOnCancelListener
                (
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                            }
                        }
                );
        AlertDialog dialog=builder.create();
        dialog.show();

    }
    /**
     * Acceptem o rebutgem les cookies
     * @param accept Indica si acceptem (true) o rebutgem (false)
     */
    private void acceptRejectCookies(boolean accept)
    {
        // The choice is saved to preferences so the IF_FIRST_TIME_OR_UNACCEPTED mode stops asking.
        // params is also updated so later server requests report it.
        cookieAccepted=accept;

        SharedPreferences.Editor editor= settings.edit();
        editor.putBoolean(SETTINGS_COOKIES_ACCEPTED, accept);
        editor.commit();

        params.put("cookieAccepted", accept);
    }

    /**
     * Indica si la petició està arribant des d'un país europeu
     *
     * @return True si ve des de un país europeu
     */
    private boolean isFromEurope()
    {
        // The match ignores case against the list, whose entry 0 is the "unknow" placeholder.
        return SetUtils.stringInArray(country,true,EUROPEAN_COUNTRIES);
    }

    /**
     * Obrim un caixetí de text amb l'avís de cookies
     */
    private void showCookiesMessage()
    {
        int langIndex=getLangIndex();

        AlertDialog.Builder builder=new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][MESSAGE_COOKIE]);
        // The cookie notice cannot be dismissed. Both buttons record acceptance; "Details" also
        // opens the policy page.
        builder.setCancelable(false);
        builder.setPositiveButton
                (
                        MESSAGES[langIndex][MESSAGE_OK],
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                acceptRejectCookies(true);
                            }
                        }
                );
        builder.setNegativeButton
                (
                        MESSAGES[langIndex][MESSAGE_COOKIE_DETAILS],
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                openUrl((Activity)activity,COOKIE_DETAILS_URL);
                                acceptRejectCookies(true);
                            }
                        }
                );
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Obtenim tots els paràmetres sencers obtinguts del servidor
     * @return Map de paràmetres del servidor
     */
    public Map getParams()
    {
        return params;
    }
    /**
     * Obtenim un paràmetre en concret del servidor
     * @param param Nom del paràmetre que volem obtenir
     * @return String del paràmetre obtingut (si no existeix retorna cadena buida)
     */
    public String getParam(String param)
    {
        Object value=null;
        if(params!=null) value=params.get(param);
        // Missing keys read as "". Non-string values such as the Boolean "isFromEurope" are
        // returned through toString.
        return (value==null?"":value instanceof String?(String)value:value.toString());
    }
    /**
     * Obtenir versió de l'aplicació (definit a les propietats de l'aplicació)
     * @returns Natural que indica la versió de l'aplicació, o -1 si hi ha hagut algún error
     */
    public int getAppVersion()
    {
        int res = -1;
        try
        {
            if (activity != null)
            {
                String appPackageName = ((Activity)activity).getPackageName(); // nom del paquet
                PackageInfo pInfo = ((Activity)activity).getPackageManager().getPackageInfo(appPackageName, 0); // obtenir informació del paquet
                if (pInfo != null)
                {
                    res = pInfo.versionCode; // get the version
                }
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            // No s'ha trobat el paquet, retornem -1
        }
        return res;
    }
    /**
     * Obtenir la versió recomanada de l'app
     * @returns Natural que indica la versió recomanada de l'app
     */
    public int getUpgradeVersion()
    {
        // A missing or non-numeric value gives 0, so the upgrade check never triggers without a
        // server value.
        return params == null ? 0 : StringToNumber.intValue((String) params.get("upgradeVersion"), 0);
    }
    /**
     * Obtenir l'última versió disponible de l'app
     * @returns Natural que indica l'última versió disponible de l'app
     */
    public int getLastVersion()
    {
        return params == null ? 0 : StringToNumber.intValue((String) params.get("lastVersion"), 0);
    }

    /**
     * Obtenir el nom del nou Package
     * @return Nom del nou Package si n'hi ha o null si no n'hi ha
     */
    public String getNewPackage()
    {
        return params == null ? null : (String) params.get("newPackage");
    }

    /**
     * Obtenir el valor del paràmetre publiNetwork
     * @return Valor de publiNetwork si n'hi ha o null si no n'hi ha
     */
    public String getPubliNetwork()
    {
        return params == null ? null : (String) params.get("publiNetwork");
    }


    /**
     * Obtenir el sessionId de connexió amb el servidor
     *
     * @return StringSessionId
     */
    String getSessionId()
    {
        return sessionId;
    }

    /**
     * Modificar el sessionId
     *
     * @param _sessionId
     *            És el nou sessionId
     */
    void setSessionId(String _sessionId)
    {
        sessionId = _sessionId;
    }

    /**
     * Obtenir instància de l'activitat
     */
    PubliInterface getActivity()
    {
        return activity;
    }
    /**
     * Indica si l'app està en versió de debugging
     * @returns true o false
     */
    public boolean isDebug()
    {
        boolean result=false;
        if(params!=null)
        {
            String isDebug = (String) params.get("isDebug");
            result=StringToNumber.booleanValue(isDebug,false);
        }
        return result;
    }
    /**
     * Indica si s'ha rebut una resposta falsa
     * @return true si ho és, false en cas contrari
     */
    public boolean isFake()
    {
        return params == null ? false : StringToNumber.booleanValue((String) params.get("isFake"), false);
    }
    /**
     * Obtenir la url del servidor que ens ha servit les dades
     * @return String amb la url del servidor
     */
    public String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * Obtenir el popup counter
     * @return Integer amb el valor del popup counter
     */
    public int getPopupCounter()
    {
        return popupCounter;
    }
    /**
     * Obtenir el desenvolupador de l'aplicació
     * @return Cadena de text amb el desenvolupador (no parsejat)
     */
    public String getDeveloper()
    {
        return params == null ? null : (String) params.get("developer");
    }
    /**
     * Obtenir si l'app és d'un auto-promoció
     * @return True si ho és, false en cas contrari
     */
    public boolean isSelfPromotion()
    {
        return params == null ? false : StringToNumber.booleanValue((String) params.get("selfPromotion"), false);
    }
    /**
     * Obtenir l'idioma seleccionat per l'usuari per amb el qual ha de sortir la aplicació
     * @return Cadena de text amb l'idioma de l'aplicació (ex. ca, va, es)
     */
    public String getAppLanguage()
    {
        return appLang;
    }
    /**
     * Obtenir l'idioma del dispositiu / usuari
     * @return Cadena de text amb l'idioma de l'usuari/a (ex. ca, va, es)
     */
    public String getLanguage()
    {
        return lang;
    }
    /**
     * Obtenir el país del dispositiu / usuari
     * @return Cadena de text amb el país de l'usuari/a (ex. es, fr)
     */
    public String getCountry()
    {
        return country;
    }
    /**
     * Obtenir el nom de la network en concret
     * @param network És la network seleccionada
     * @return String amb el nom de la network
     */
    public String getNetworkName(int network)
    {
        // An index outside the array, or an empty slot, gives "None" for SHOW_NONE and "Unknow
        // network" for anything else.
        return (adsNetworks==null || network<0 || network>=adsNetworks.length || adsNetworks[network]==null?network==SHOW_NONE?"None":"Unknow network":adsNetworks[network].getNetworkName());
    }


    /**
     * Establir el missatge de les cookies
     * @param _cookiesMode El valor del missatge
     */
    public void setCookiesMessage(int _cookiesMode)
    {
        cookiesMode = _cookiesMode;
    }
    /**
     * Establir els ids d'Admob
     * @param _appId Id amb el qual hem d'inicialitzar l'app
     * @param _bannerId Id default de banner
     * @param _interstitialId Id Default de intertitial
     * @param _rewardedId Id Default de rewarded
     */
    public void setAdmobId(String _appId, String _bannerId, String _interstitialId, String _rewardedId)
    {
        appId = _appId;
        DEFAULT_ADMOB_BANNER_ID = _bannerId;
        DEFAULT_ADMOB_POPUP_ID = _interstitialId;
        DEFAULT_ADMOB_REWARDED_ID = _rewardedId;
    }
    /**
     * Establir les dades de StartApp
     * @param _appId Id amb el qual hem d'inicialitzar l'app
     */
    public void setStartAppId(String _appId)
    {
        DEFAULT_STARTAPP_APP_ID = _appId;
    }
    /**
     * Establir quin és el banner per defecte
     * @param network És la network a utilitzar
     */
    public void setDefaultBanner(int network)
    {
        DEFAULT_BANNER_NETWORK = network;
    }
    /**
     * Establir quin és el intertitial per defecte
     * @param network És la network a utilitzar
     */
    public void setDefaultInterstitial(int network)
    {
        DEFAULT_INTERSTITIAL_NETWORK = network;
    }
    /**
     * Establir el popup per defecte
     * @param network És la network a utilitzar
     * @param counter        És el counter inicial a partir del qual es dispara la publicitat popup
     * @param time            És el temps mínim entre dos popups consecutius
     */
    public void setDefaultPopup(int network, int counter, int time)
    {
        DEFAULT_POPUP_NETWORK = new int[1];
        DEFAULT_POPUP_NETWORK[0] = network;
        DEFAULT_POPUP_COUNTER = counter;
        DEFAULT_POPUP_TIME = time;
    }
    /**
     * Establir el popup per defecte
     * @param network És la network a utilitzar
     * @param counter        És el counter inicial a partir del qual es dispara la publicitat popup
     * @param time            És el temps mínim entre dos popups consecutius
     */
    public void setDefaultPopup(int[] network, int counter, int time)
    {
        DEFAULT_POPUP_NETWORK = network;
        DEFAULT_POPUP_COUNTER = counter;
        DEFAULT_POPUP_TIME = time;
    }

    /**
     * Establir el rewarded per defecte
     * @param network És la network a utilitzar
     */
    public void setDefaultRewarded(int network)
    {
        DEFAULT_REWARDED_NETWORK = network;
    }
    /**
     * Establir la posició per defecte del banner
     * @param _default_position és la posició del banner
     */
    public void setDefaultPosition(int _default_position)
    {
        this.DEFAULT_POSITION = _default_position;
    }
    /**
     * Establir les surfaces on ens mostrarem
     * @param top És un ViewGroup que indica on hem de pintar el top
     * @param bottom És un ViewGroup que indica on hem de pintar el bottom
     */
    public void setSurface(ViewGroup top, ViewGroup bottom)
    {
        surfaceTop = top; // Guardar la surface top
        surfaceBottom = bottom; // Guardar la surface bottom
    }
    /**
     * Establir l'idioma de sortida
     *
     * @param _appLang
     *            Indica la cadena de text que descriu l'idioma
     */
    public void setAppLanguage(String _appLang)
    {
        appLang = StringUtils.toLowerCase(_appLang);
        params.put("appLanguage", appLang);
        // The language is pushed to an already created MYPUBLI network. Before initPublicitat it
        // is only stored and used at banner setup.
        if (adsNetworks != null && adsNetworks[SHOW_MYPUBLI] != null)
            adsNetworks[SHOW_MYPUBLI].setLanguage(appLang);
    }
    /**
     * Modificar el Popup Counter
     * @param counter És el nou valor de popup counter
     */
    public void setPopupCounter(int counter)
    {
        popupCounter = counter;
    }
    /**
     * Establir el developer
     * @param developer És el nom del desenvolupador
     */
    public void setDeveloper(String developer)
    {
        params.put("developer", developer);
    }
    /**
     * Establir si l'app és auto-promoció o no
     * @param _selfPromotion És un string amb el valor si és o no auto-promoció
     */
    public void setSelfPromotion(String _selfPromotion)
    {
        // An empty value is stored as "false" so isSelfPromotion can parse it.
        String value = StringUtils.isEmpty(_selfPromotion) ? "false" : _selfPromotion;
        params.put("selfPromotion", value);
    }
    /**
     * Obtenir la informació d'un paràmetre booleà de extra
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public boolean getBooleanExtra(String key, boolean defaultValue)
    {
        boolean res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre booleà
            // Getters only return a value stored with the exact boxed type. For example, a value
            // put as int is not returned by getLongExtra, which gives the default.
            if (object != null && object instanceof Boolean)
            {
                res = (Boolean) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre booleà de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public boolean getBooleanExtra(String key)
    {
        return getBooleanExtra(key, false);
    }
    /**
     * Obtenir la informació d'un paràmetre String de extra
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public String getStringExtra(String key, String defaultValue)
    {
        String res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre String
            if (object != null && object instanceof String)
            {
                res = (String) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre String de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public String getStringExtra(String key)
    {
        return getStringExtra(key, null);
    }
    /**
     * Obtenir la informació d'un paràmetre int de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public int getIntExtra(String key, int defaultValue)
    {
        int res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre numèric
            if (object != null && object instanceof Integer)
            {
                res = (Integer) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre int de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public int getIntExtra(String key)
    {
        return getIntExtra(key, 0);
    }
    /**
     * Obtenir la informació d'un paràmetre float de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public float getFloatExtra(String key, float defaultValue)
    {
        float res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre numèric
            if (object != null && object instanceof Float)
            {
                res = (Float) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre float de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public float getFloatExtra(String key)
    {
        return getFloatExtra(key, 0);
    }
    /**
     * Obtenir la informació d'un paràmetre long de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public long getLongExtra(String key, long defaultValue)
    {
        long res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre numèric
            if (object != null && object instanceof Long)
            {
                res = (Long) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre long de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public long getLongExtra(String key)
    {
        return getLongExtra(key, 0);
    }
    /**
     * Obtenir la informació d'un paràmetre double de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     * @param defaultValue
     *            El valor per defecte si no existeix el paràmetre
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public double getDoubleExtra(String key, double defaultValue)
    {
        double res = defaultValue;
        if (extra != null)
        {
            Object object = extra.get(key); // Obtenir paràmetre numèric
            if (object != null && object instanceof Double)
            {
                res = (Double) object;
            }
        }
        return res;
    }
    /**
     * Obtenir la informació d'un paràmetre double de extra
     *
     * @param key
     *            Nom del paràmetre a obtenir
     *
     * @return Retorna el valor del paràmetre o el defaultValue
     */
    public double getDoubleExtra(String key)
    {
        return getDoubleExtra(key, 0);
    }
    /**
     * Establir un paràmetre de tipus de text
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, String value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Boolean
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, boolean value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Short
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, short value)
    {
        // A short is stored as Short. No typed getter reads it back, only getExtraAsString.
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Integer
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, int value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Long
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, long value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Float
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, float value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Establir un paràmetre de tipus de Double
     *
     * @param key
     *            Nom del paràmetre a establir
     * @param value
     *            Valor
     */
    public void putExtra(String key, double value)
    {
        if (extra != null) extra.put(key, value);
    }
    /**
     * Obtenir l'identificador d'un advertiser segons el nom (NO case sensitive)
     *
     * @param advertiserName Indica el nom de la publicitat (pot ser NULL)
     * @param defaultAdvertiserId Indica l'advertiserId per defecte en cas que advertiserName no correspongui amb un advertiserId conegut
     *
     * @return Retorna l'advertiserId
     */
    public int getAdvertiserId(String advertiserName, int defaultAdvertiserId)
    {
        int advertiserid;
        if(advertiserName==null)
        {
            advertiserid=defaultAdvertiserId;
        }
        else if(advertiserName.equalsIgnoreCase("ADMOB"))
        {
            advertiserid=SHOW_ADMOB;
        }
        else if(advertiserName.equalsIgnoreCase("AD_MOB"))
        {
            advertiserid=SHOW_ADMOB;
        }
        else if(advertiserName.equalsIgnoreCase("MYPUBLI"))
        {
            advertiserid=SHOW_MYPUBLI;
        }
        else if(advertiserName.equalsIgnoreCase("MY_PUBLI"))
        {
            advertiserid=SHOW_MYPUBLI;
        }
        else if(advertiserName.equalsIgnoreCase("APPBRAIN"))
        {
            advertiserid=SHOW_APPBRAIN;
        }
        else if(advertiserName.equalsIgnoreCase("APP_BRAIN"))
        {
            advertiserid=SHOW_APPBRAIN;
        }
        else if(advertiserName.equalsIgnoreCase("APPLOVIN"))
        {
            advertiserid=SHOW_APPLOVIN;
        }
        else if(advertiserName.equalsIgnoreCase("APP_LOVIN"))
        {
            advertiserid=SHOW_APPLOVIN;
        }
        else if(advertiserName.equalsIgnoreCase("START_APP"))
        {
            advertiserid=SHOW_STARTAPP;
        }
        else if(advertiserName.equalsIgnoreCase("STARTAPP"))
        {
            advertiserid=SHOW_STARTAPP;
        }
        else if(advertiserName.equalsIgnoreCase("NONE"))
        {
            advertiserid=SHOW_NONE;
        }
        else if(advertiserName.equalsIgnoreCase("DEFAULT"))
        {
            advertiserid=defaultAdvertiserId;
        }
        else
        {
            advertiserid=defaultAdvertiserId;
        }
        return advertiserid;
    }
    /**
     * Obtenir l'identificador d'un advertiser segons el nom (NO case sensitive)
     *
     * @param advertiserName Indica el nom de la publicitat (pot ser NULL)
     * @param defaultAdvertiserId Indica l'advertiserId per defecte en cas que advertiserName no correspongui amb un advertiserId conegut
     *
     * @return Retorna la llista dels advertiserId
     */
    public int[] getAdvertiserListId(String advertiserName, int[] defaultAdvertiserId)
    {
        int[] advertiserListId;
        // An empty name list uses the caller list. If that is null or empty as well, it falls back
        // to {SHOW_MYPUBLI} so popupNetworks is never empty.
        if(StringUtils.isEmpty(advertiserName))
        {
            advertiserListId=defaultAdvertiserId;
            if(advertiserListId==null || advertiserListId.length==0) // Si no hi ha cap default indicat posem un per defecte
                advertiserListId=new int[] {SHOW_MYPUBLI};
        }
        else
        {
            // Spaces are removed before splitting on commas. For example "admob, start_app" gives
            // {SHOW_ADMOB, SHOW_STARTAPP}. Empty and "DEFAULT" entries become SHOW_MYPUBLI, and
            // unknown names stay 0, which is SHOW_ADMOB.
            String noSpaces=StringUtils.noSpaces(advertiserName);
            String[] advertiserList=noSpaces.split(",");
            advertiserListId=new int[advertiserList.length];

            for(int cont1=0;cont1<advertiserList.length;cont1++)
            {
                if(StringUtils.isEmpty(advertiserList[cont1]))
                {
                    advertiserListId[cont1] = SHOW_MYPUBLI;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("ADMOB"))
                {
                    advertiserListId[cont1] = SHOW_ADMOB;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("AD_MOB"))
                {
                    advertiserListId[cont1] = SHOW_ADMOB;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("MYPUBLI"))
                {
                    advertiserListId[cont1] = SHOW_MYPUBLI;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("MY_PUBLI"))
                {
                    advertiserListId[cont1] = SHOW_MYPUBLI;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("APPBRAIN"))
                {
                    advertiserListId[cont1] = SHOW_APPBRAIN;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("APP_BRAIN"))
                {
                    advertiserListId[cont1] = SHOW_APPBRAIN;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("APPLOVIN"))
                {
                    advertiserListId[cont1] = SHOW_APPLOVIN;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("APP_LOVIN"))
                {
                    advertiserListId[cont1] = SHOW_APPLOVIN;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("START_APP"))
                {
                    advertiserListId[cont1] = SHOW_STARTAPP;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("STARTAPP"))
                {
                    advertiserListId[cont1] = SHOW_STARTAPP;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("NONE"))
                {
                    advertiserListId[cont1] = SHOW_NONE;
                }
                else if(advertiserList[cont1].equalsIgnoreCase("DEFAULT"))
                {
                    advertiserListId[cont1] = SHOW_MYPUBLI;
                }
            }
        }
        return advertiserListId;
    }
    /**
     * Picks the most specific params key for the given type. Keys have the form
     * type[_hour[_lang[_country]]], for example "banner_14h_ca_es", and each part may be "all". A
     * key is valid only if every part it has matches the current hour, language and country. Among
     * valid keys the one with the most parts wins; ties keep whichever the HashMap iterates first.
     * For example, at 14h in ca/es, "banner" scores 1, "banner_all_ca" scores 3 and "banner_15h"
     * is rejected, so "banner_all_ca" is returned. Returns null when no key matches.
     */
    public String getNetwork(String type)
    {
        Calendar calendar=GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        // The hour is 0-23 from HOUR_OF_DAY followed by "h". It must match the hour part of server
        // keys exactly, for example "9h".
        String requieredHour=NumberToString.toString(calendar.get(Calendar.HOUR_OF_DAY))+"h";
        String requieredCountry=country;
        String requieredLang=lang;

        String bestParam=null;
        int numVarsBestParam=0;

        // Buscar la millor variable disponible
        Set keys=params.keySet();
        Iterator iterator=keys.iterator();
        while(iterator.hasNext())
        {
            String key=(String)iterator.next();
            if(key!=null)
            {
                // Type names must not contain "_", because the first segment is compared to type.
                // Segments after the fourth are ignored.
                String[] subParams = key.split("_");
                String paramKey=null;
                String paramHour=null;
                String paramLang=null;
                String paramCountry=null;
                if (subParams.length > 0) paramKey = subParams[0];
                if (subParams.length > 1) paramHour = subParams[1];
                if (subParams.length > 2) paramLang = subParams[2];
                if (subParams.length > 3) paramCountry = subParams[3];

                if(paramKey!=null && paramKey.equals(type)) // És un valor del tipus que em demanen
                {
                    boolean validParam=true;
                    int numVars=1;
                    if(StringUtils.isNotEmpty(paramHour))
                    {
                        if(paramHour.equals(requieredHour) || paramHour.equals("all")) numVars++;
                        else validParam=false;
                    }
                    if(StringUtils.isNotEmpty(paramLang))
                    {
                        if(paramLang.equals(requieredLang) || paramLang.equals("all")) numVars++;
                        else validParam=false;
                    }
                    if(StringUtils.isNotEmpty(paramCountry))
                    {
                        if(paramCountry.equals(requieredCountry) || paramCountry.equals("all")) numVars++;
                        else validParam=false;
                    }
                    if(numVars>numVarsBestParam && validParam) // És la variable amb més valors
                    {
                        bestParam=key;
                        numVarsBestParam=numVars;
                    }
                }
            }
        }

        // The chosen key is stored under "choosed_"+type so it shows in the variables dump.
        // Because this writes into params, these entries also become candidates for later keys
        // whose type is "choosed".
        if(StringUtils.isNotEmpty(bestParam)) params.put("choosed_"+type,bestParam); // Posar la triada a les variables
        return bestParam;
    }

    /** Inicia el proces de cerca de nou contingut
     *
     * @param DEFAULT_BANNER Id de la network que es farà servir per defecte al banner en cas que no en sigui indicada cap
     * @param DEFAULT_INTERSTITIAL Id de la network que es farà servir per defecte a l'intertitial en cas que no en sigui indicada cap
     * @param DEFAULT_POPUP Id de la network que es farà servir per defecte al popup en cas que no en sigui indicada cap
     * @param DEFAULT_REWARDED Id de la network que es farà servir per defecte al rewarded en cas que no en sigui indicada cap
     * @param ADMOB_BANNER_ID L'admob banner Id que es farà servir per defecte
     * @param ADMOB_POPUP_ID L'admob popup Id que es farà servir per defecte
     * @param REWARDED_ID El rewarded Id que es farà servir per defecte
     * @param STARTAPP_APP_ID És l'appId que fem servir en Start App
     * @param surfaceTop És la surface del top que utilitzarem
     * @param surfaceBottom És la surface del bottom que utilitzarem
     */
    public void initPublicitat(
            int DEFAULT_BANNER,
            int DEFAULT_INTERSTITIAL,
            int[] DEFAULT_POPUP,
            int DEFAULT_REWARDED,
            String ADMOB_BANNER_ID,
            String ADMOB_POPUP_ID,
            String REWARDED_ID,
            String STARTAPP_APP_ID,
            ViewGroup surfaceTop,
            ViewGroup surfaceBottom)
    {
        // Network setup runs only once per instance. Later calls skip straight to the version and
        // package checks below, which are guarded by their own shown-flags.
        if(!initialitzed)
        {
            initialitzed=true;

            String positionStr = getParam("position");
            String popupCounterStr=getParam("popupCounter");
            String popupTimeStr=getParam("popupTime");

            // getNetwork returns a key name, not a value. getParam then reads that key, and yields
            // "" when the key is null or missing.
            String bannerStr=getParam(getNetwork("banner"));
            String intertitialStr=getParam(getNetwork("intertitial"));
            // "popupList" takes precedence over "popup". The value is a comma separated list
            // parsed by getAdvertiserListId.
            String popupStr=getParam(getNetwork("popupList"));
            if(StringUtils.isEmpty(popupStr)) popupStr=getParam(getNetwork("popup"));
            String rewardedStr=getParam(getNetwork("rewarded"));

            String bannerIdStr=getParam("bannerId");
            String intertitialIdStr=getParam("intertitialId");
            String popupIdStr=getParam("popupId");
            String startAppIdStr=getParam("startAppId");
            String rewardedIdStr=getParam("rewardedId");


            int position;
            // getParam never returns null, so a missing "position" falls to DEFAULT_POSITION, not
            // to POSITION_TOP.
            if(positionStr==null) position=POSITION_TOP;
            else if(positionStr.equalsIgnoreCase("TOP")) position=POSITION_TOP;
            else if(positionStr.equalsIgnoreCase("BOTTOM")) position=POSITION_BOTTOM;
            else position=DEFAULT_POSITION; // Posició per defecte


            popupCounter=StringToNumber.intValue(popupCounterStr,DEFAULT_POPUP_COUNTER);
            popupTime=StringToNumber.intValue(popupTimeStr,DEFAULT_POPUP_TIME);
            // While promoted apps are pending, the first popup call fires immediately. The counter
            // returns to the normal value after that popup.
            if(promoteApps!=null && promoteApps.size()>0) popupCounter=1; // Si s'ha de mostrar una aplicació de promoció el popup counter sempre ha de ser 1

            bannerNetwork=getAdvertiserId(bannerStr,DEFAULT_BANNER); // Si és NULL posem el default
            interstitialNetwork=getAdvertiserId(intertitialStr,DEFAULT_INTERSTITIAL); // Si és NULL posem el default
            popupNetworks=getAdvertiserListId(popupStr,DEFAULT_POPUP); // Si és NULL posem el default o mypubli si no s'ha indicat default
            rewardedNetwork=getAdvertiserId(rewardedStr,DEFAULT_REWARDED); // Si és NULL posem el default

            if(surfaceTop!=null) surfaceTop.removeAllViews(); // Borrar banners anteriors del top
            if(surfaceBottom!=null) surfaceBottom.removeAllViews(); // Borrar banners anteriors del bottom

            // Depenent de la posició del banner s'utilitza el TOP o el BOTOM

            ViewGroup surface=surfaceTop;
            // Only one banner surface is used. Bottom is chosen only when requested and present,
            // and the unused surface is hidden.
            if(position==POSITION_BOTTOM && surfaceBottom!=null) // S'indica que el banner estarà a la part de baix i s'ha indicat el surface (només es disposa d'un banner)
            {
                surface=surfaceBottom; // Utilitzem el bottom
                if(surfaceTop!=null) surfaceTop.setVisibility(View.GONE); // Ocultem l'altre surface
            }
            else
            {
                if(surfaceBottom!=null) surfaceBottom.setVisibility(View.GONE);
            }



            // The array is indexed by the SHOW_* constants 0-4. Every slot is filled just below,
            // which the fallback chains in the check*Network methods rely on.
            adsNetworks=new AdsClass[5]; // Sempre hi ha 5 networks (no sempre les mateixes, però com a molt)

            // Server supplied ids override the caller defaults; the defaults are used only when
            // the server sent nothing.
            if(StringUtils.isEmpty(popupIdStr)) popupIdStr=ADMOB_POPUP_ID;
            if(StringUtils.isEmpty(bannerIdStr)) bannerIdStr=ADMOB_BANNER_ID;
            if(StringUtils.isEmpty(rewardedIdStr)) rewardedIdStr=REWARDED_ID;

            // Inicialitzar els intertitials de les diverses xarxes
            adsNetworks[SHOW_ADMOB]=new AdsAdmob(activity,this,appId);
            adsNetworks[SHOW_ADMOB].initInterstitial(popupIdStr,params);

            if(StringUtils.isEmpty(startAppIdStr)) startAppIdStr=STARTAPP_APP_ID;
            adsNetworks[SHOW_STARTAPP]=new AdsStartApp(activity,this,appId);
            adsNetworks[SHOW_STARTAPP].initInterstitial(startAppIdStr,params);

            adsNetworks[SHOW_APPLOVIN]=new AdsAppLovin(activity,this,appId);
            adsNetworks[SHOW_APPLOVIN].initInterstitial(null,params);

            adsNetworks[SHOW_MYPUBLI]=new AdsMyPubli(activity,this,appId);
            adsNetworks[SHOW_MYPUBLI].initInterstitial(null,params);

            adsNetworks[SHOW_APPBRAIN]=new AdsAppBrain(activity,this,appId);
            adsNetworks[SHOW_APPBRAIN].initInterstitial(null,params);

            // Inicialitzar els rewarded de les diverses xarxes que en tenen
            if(rewardedNetwork==SHOW_ADMOB) adsNetworks[SHOW_ADMOB].initRewarded(rewardedIdStr);
            else if(rewardedNetwork==SHOW_APPBRAIN) adsNetworks[SHOW_APPBRAIN].initRewarded(rewardedIdStr);
            else if(rewardedNetwork==SHOW_STARTAPP) adsNetworks[SHOW_STARTAPP].initRewarded(rewardedIdStr);
            else if(rewardedNetwork==SHOW_MYPUBLI) adsNetworks[SHOW_MYPUBLI].initRewarded(rewardedIdStr);

            if(surface!=null)
            {
                surface.setVisibility(View.VISIBLE);
                boolean ok=true;
                if (bannerNetwork == SHOW_NONE) // No es mostra publicitat de banner
                {
                    surface.setVisibility(View.GONE);
                }
                else if (bannerNetwork == SHOW_ADMOB)
                {
                    ok=adsNetworks[SHOW_ADMOB].initBanner(surface, bannerIdStr);
                }
                else if (bannerNetwork == SHOW_APPBRAIN)
                {
                    ok=adsNetworks[SHOW_APPBRAIN].initBanner(surface, null);
                }
                else if (bannerNetwork == SHOW_STARTAPP)
                {
                    ok=adsNetworks[SHOW_STARTAPP].initBanner(surface, null);
                }
                else if (bannerNetwork == SHOW_MYPUBLI) // És mypubli
                {
                    ok=adsNetworks[SHOW_MYPUBLI].initBanner(surface, appLang);
                }
                else
                    surface.setVisibility(View.GONE); // No es mostra el banner
                // If the chosen network fails to set up a banner, MYPUBLI is tried on the same
                // surface.
                if (!ok)
                {
                    adsNetworks[SHOW_MYPUBLI].initBanner(surface, appLang);
                }
            }

        }

        if(activity!=null)
        {
            String newPackage = getNewPackage();
            // A required upgrade takes priority over an optional newer version, which takes
            // priority over a package move. Only one dialog kind is considered per call. The
            // needUpgrade, upgradeAvailable and newPackage callbacks let the host handle the case
            // itself by returning true.
            if (getUpgradeVersion() > getAppVersion()) // Hem d'actualitzar, ara si n'hem de mostrar el missatge la primera volta el servidor l'ignora
            {
                if (!activity.needUpgrade())
                {
                    if (!showedUpgradeVersionDialog)
                    {
                        showedUpgradeVersionDialog = true;
                        openDialog(MESSAGE_UPGRADE, packageName, false);
                    }
                }
            }
            else if (getLastVersion() > getAppVersion()) // Hi ha una nova versió
            {
                if (!activity.upgradeAvailable())
                {
                    if (!showedAvailableVersionDialog)
                    {
                        showedAvailableVersionDialog = true;
                        openYesNoDialog(MESSAGE_UPGRADE_AVAILABLE, packageName);
                    }
                }
            }
            else if (StringUtils.isNotEmpty(newPackage)) // Hem fet el paquet nou, saltem al nou paquet proposar paquet nou
            {
                // newPackage is called here first. If the host returns true, or the dialog was
                // already shown, the else branch calls it once more.
                if (!activity.newPackage(newPackage) && !showedNewPackageDialog) // Si el paquet existeix el saltarà directament, si no ho volem fer servir ja l'ha impedit
                {
                    showedNewPackageDialog = true;

                    // Donem a triar si volem anar al nou package
                    Intent intent = ((Activity) activity).getPackageManager().getLaunchIntentForPackage(newPackage);
                    if (intent == null) // La app no està installada
                    {
                        openDialog(MESSAGE_REPLACE, newPackage, true);
                    } else // Si la app està installada l'obrim
                    {
                        // If the new package is installed it is launched directly and this
                        // activity is closed.
                        openPackage((Activity) activity, newPackage, true);
                        ((Activity) activity).finish(); // Tanquem l'activitat actual
                    }
                } else
                {
                    activity.newPackage(newPackage); // el call s'ha de cridar igualment per tal d'informar sobre si s'ha accedit al nou paquet o no
                }
            }
        }
    }
    /** Inicia el proces de cerca de nou contingut utilitzant els paràmetres per defecte
     */
    public void initPublicitat()
    {
        initPublicitat(DEFAULT_BANNER_NETWORK,DEFAULT_INTERSTITIAL_NETWORK,DEFAULT_POPUP_NETWORK,DEFAULT_REWARDED_NETWORK,DEFAULT_ADMOB_BANNER_ID,DEFAULT_ADMOB_POPUP_ID,DEFAULT_ADMOB_REWARDED_ID,DEFAULT_STARTAPP_APP_ID,surfaceTop,surfaceBottom);
    }
    /**
     * The order follows HashMap iteration and is not stable.
     */
    public String getParamsAsString()
    {
        StringBuilder res = new StringBuilder();

        // Recórrer el Map amb un entrySet
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        Iterator<Map.Entry<String, Object>> it = entries.iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Object> entry = it.next();
            res.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
        }
        return res.toString();
    }
    public String getExtraAsString()
    {
        StringBuilder res = new StringBuilder();

        // Recórrer el Map amb un entrySet
        Set<Map.Entry<String, Object>> entries = extra.entrySet();
        Iterator<Map.Entry<String, Object>> it = entries.iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Object> entry = it.next();
            Object object=entry.getValue();
            String value="";
            if(object!=null) value=object.toString();
            res.append(entry.getKey()).append(" = ").append(value).append("\n");
        }
        return res.toString();
    }
    /**
     * Montem un caixetí de text per mostrar les variables
     */
    public void showVariables()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder((Activity)activity);
        builder.setTitle("Variables");
        builder.setMessage(getParamsAsString());
        builder.setCancelable(true);
        builder.setPositiveButton
                (
                        "Close",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Montem un caixetí de text per mostrar les extra
     */
    public void showExtra()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder((Activity)activity);
        builder.setTitle("Extra");
        builder.setMessage(getExtraAsString());
        builder.setCancelable(true);
        builder.setPositiveButton
                (
                        "Close",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**
     * Facilitem instruccions per destruir l'objecte
     *
     * Cal cridar aquesta funció a l'onDestroy de l'activitat que gestiona la publicitat
     */
    public void destroy()
    {
        // This must be called from the host onDestroy so every created network releases its
        // resources. Before initPublicitat nothing was created.
        if(adsNetworks!=null)
        {
            for(int cont1=0;cont1<adsNetworks.length;cont1++)
            {
                if(adsNetworks[cont1]!=null) adsNetworks[cont1].destroy();
            }
        }


    }
    /**
     * Mostrem l'intertitial d'anar a la home page de publicitat
     */
    public void showHomePage()
    {
        Intent intent=new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
        intent.putExtra("LANG",appLang);
        intent.putExtra("SERVER",serverUrl);
        // TYPE 0 asks InterstitialActivity for the home page; showPromoteApp uses TYPE 2.
        intent.putExtra("TYPE",0); // Indiquem que volem home page
        ((Activity)owner.getActivity()).startActivity(intent);
    }
    /**
     * Comprovem si la intersticial corresponent al idxapp passat és vàlida, sinó se'n busca una que ho sigui
     * @param network Ídex network a comprovar
     * @return Índex de la network que es dona com a vàlida
     */
    private int checkInterstitialNetwork(int network)
    {
        int res=network;
        boolean error=false;
        if(adsNetworks!=null)
        {
            // A requested index outside 0-4, for example SHOW_NONE, skips the fallback and is
            // returned as is. showInterstitial then treats it as nothing to show.
            if(res>=0 && res<adsNetworks.length && !adsNetworks[res].interstitialReady()) error=true;

            if(error)
            {
                // The fallback order is ADMOB, STARTAPP, APPLOVIN, MYPUBLI, APPBRAIN. If none is
                // ready, the originally requested network is kept.
                if(adsNetworks[SHOW_ADMOB].interstitialReady()) res=SHOW_ADMOB;
                else if(adsNetworks[SHOW_STARTAPP].interstitialReady()) res=SHOW_STARTAPP;
                else if(adsNetworks[SHOW_APPLOVIN].interstitialReady()) res=SHOW_APPLOVIN;
                else if(adsNetworks[SHOW_MYPUBLI].interstitialReady()) res=SHOW_MYPUBLI;
                else if(adsNetworks[SHOW_APPBRAIN].interstitialReady()) res=SHOW_APPBRAIN;
            }
        }
        else res=SHOW_NONE;
        return res;
    }

    /**
     * Mostra un intertitial segons la network passat per paràmetre o el default
     * @param _interstitialNetwork Network de l'intertitial
     * @param finishOnComplited Indica si s'ha de notificar INTERTITIAL_COMPLITED en acabar
     */
    private void showInterstitial(int _interstitialNetwork, boolean finishOnComplited)
    {
        int interstitialNetwork = checkInterstitialNetwork(_interstitialNetwork);

        // After a popup fired on the last showPopup call, no interstitial is shown. The completion
        // event is still sent when requested, so an exit flow continues.
        if(lastPopupHasShowed) // Si s'ha mostrat popup no mostrem mai intertitial
        {
            if(finishOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
            return;
        }
        if(isSelfPromotion()) // Si la app és de auto promoció no mostrem mai intertitial
        {
            if(finishOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
            return;
        }
        if(adsNetworks!=null && interstitialNetwork>=0 && interstitialNetwork<adsNetworks.length) adsNetworks[interstitialNetwork].showInterstitial(finishOnComplited); // Es mostra la publicitat de interstitial
        else if(finishOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null); // Executem igualment, per evitar llocs on o mostrin publicitat
    }

    /**
     * Mostra un intertitial segons la network passat per paràmetre o el default
     * @param _interstitialNetwork Network de l'intertitial
     */
    public void showInterstitial(int _interstitialNetwork)
    {
        showInterstitial(_interstitialNetwork, false);
    }

    /**
     *  Mostra un intertitial segons el default
     */
    public void showInterstitial()
    {
        showInterstitial(interstitialNetwork, false);
    }


    /**
     * Comprovem si la popup corresponent al idxapp passat és vàlida, sinó se'n busca una que ho sigui
     * @param network Ídex network a comprovar
     * @param force        Indica si es força el Intertitial o no, si es força i no hi ha cap intertitail retornem -1
     * @return Índex de la network que es dona com a vàlida
     */
    private int checkPopupNetwork(int network, boolean force)
    {
        int res=network;
        boolean error=false;
        if(adsNetworks!=null)
        {
            if(res>=0 && res<adsNetworks.length && !adsNetworks[res].popupReady()) error=true;

            if(error)
            {
                if(force) res=SHOW_ERROR; // Forcem i no hi ha networks
                else if(adsNetworks[SHOW_ADMOB].popupReady()) res=SHOW_ADMOB;
                else if(adsNetworks[SHOW_STARTAPP].popupReady()) res=SHOW_STARTAPP;
                else if(adsNetworks[SHOW_APPLOVIN].popupReady()) res=SHOW_APPLOVIN;
                else if(adsNetworks[SHOW_MYPUBLI].popupReady()) res=SHOW_MYPUBLI;
                else if(adsNetworks[SHOW_APPBRAIN].popupReady()) res=SHOW_APPBRAIN;
            }
        }
        else
        {
            res=SHOW_NONE;
            if(force) res=SHOW_ERROR; // Forcem i no hi ha networks
        }
        return res;
    }



    /**
     * Mostra un popup segons el indexApp passat per paràmetre o el default
     * @param _popupNetwork Index de la publicitat a mostrar, si hi ha
     * @param force Indica si el popupcounter i el popuptime s'ha d'anular o no (si no hi ha popup retorna -1)
     * @return true si ha mostrat el popup o false si no l'ha mostrat
     */
    public boolean showPopup(int _popupNetwork, boolean force)
    {
        boolean res=false;
        boolean showNext=false;
        int popupNetwork=_popupNetwork;

        // SHOW_NEXT (98) is a request code, not a network index. It is replaced here by the next
        // entry of popupNetworks, and showNext is remembered so the rotation only moves forward
        // when a popup really went out.
        if(popupNetwork==SHOW_NEXT) // Es tracta d'anar mostrant la següent de la llista
        {
            showNext=true;
            if(popupListCounter>=popupNetworks.length) popupListCounter=0;
            popupNetwork = popupNetworks[popupListCounter];
        }

        // A forced popup zeroes the counter, so the decrement below makes it negative and the
        // popup branch is always taken. The counter is reloaded from the server value inside that
        // branch.
        if(force) popupCounter=0;

        // The first call only starts the clock. Later calls reset the counter to zero once at
        // least popupTime seconds have passed since the last shown popup. For example, popupTime
        // 240 and 300 s elapsed means this call shows a popup whatever the counter was. A negative
        // popupTime turns the time rule off.
        if(lastPopup!=null)
        {
            Date now=new Date();
            long diff=(now.getTime()-lastPopup.getTime())/1000;
            if(popupTime>=0 && diff>=popupTime) // Hem de ser més estrictes amb el popup time
            {
                popupCounter=0; // Posem el popup counter a zero per a que es mostri
            }
        }
        else lastPopup=new Date();

        // This flag is cleared on every call and set only when the counter branch fires.
        // showInterstitial reads it to skip an interstitial right after a popup turn.
        lastPopupHasShowed=false; // Indicar que no s'ha mostrat cap popup

        // The counter counts calls down to the next popup. With a counter of 5, the fifth call
        // since the last reload reaches zero and shows one.
        popupCounter--;
        if(popupCounter<=0)
        {
            // The counter is reloaded from the server "popupCounter" parameter, or
            // DEFAULT_POPUP_COUNTER when it is missing or not a number. This is not the value
            // forced to 1 for promoted apps, so that override only lasts until the first popup.
            String popupCounterStr=getParam("popupCounter");
            popupCounter=StringToNumber.intValue(popupCounterStr,DEFAULT_POPUP_COUNTER); // set popup Counter

            boolean showPopup=true;

            lastPopupHasShowed=true;

            // A pending promoted app takes the popup slot instead of a network ad, unless the call
            // is forced. showPromoteApp returns true only when it launched the promotion screen.
            if(!force && promoteIndex!=-1) showPopup=!showPromoteApp(); // Si és true és que s'ha trobat una app que no està instal·lada i l'hem mostrada (no cal seguir)

            if(showPopup)
            {
                // With force, a network that is not ready yields SHOW_ERROR instead of falling back
                // to another network. That makes onPopupError fire below.
                int newPopupNetwork = checkPopupNetwork(popupNetwork, force); // Obtenim una network que ens doni popups
                if(adsNetworks!=null && newPopupNetwork>=0 && newPopupNetwork<adsNetworks.length && adsNetworks[newPopupNetwork]!=null)
                {
                    adsNetworks[newPopupNetwork].showPopup(); // Es mostra la publicitat de popup
                    if(showNext) popupListCounter++; // Si estem mostrant el següent avancem al comptador
                }
                // SHOW_ERROR is reached only with force, either when the requested network is not
                // ready or when networks were never initialised.
                if (newPopupNetwork == SHOW_ERROR) activity.onPopupError(popupNetwork); // No hi ha cap network que ens doni popups
            }
            // The result is true whenever the counter fired, even when a promotion or nothing was
            // shown. lastPopup restarts the time window in that case as well.
            res=true;
            lastPopup=new Date();
        }
        return res;
    }
    /**
     * Mostra un popup segons el indexApp passat per paràmetre o el default
     * @param _popupNetwork Index de la publicitat a mostrar, si hi ha
     * @return true si ha mostrat el popup o false si no l'ha mostrat
     */
    public boolean showPopup(int _popupNetwork)
    {
       return showPopup(_popupNetwork, false);
    }
    /**
     * Mostra un popup segons el indexApp passat per paràmetre o el default
     * @return true si ha mostrat el popup o false si no l'ha mostrat
     */
    public boolean showPopup()
    {
        return showPopup(SHOW_NEXT, false);
    }
    /**
     * Força mostrar un popup segons el indexApp passat per paràmetre o el default
     * @param _popupNetwork Index de la publicitat a mostrar, si hi ha
     */
    public void showPopupForce(int _popupNetwork)
    {
        showPopup(_popupNetwork, true);
    }
    /**
     * Força mostrar un popup segons el indexApp passat per paràmetre o el default
     */
    public void showPopupForce()
    {
        showPopup(SHOW_NEXT, true);
    }
    /**
     * Mostrar app de promoció si n'hi ha de promocionar
     * @param promoteApp Nom de la app a promoure
     * @return True si l'ha mostrada i no està instal·lada, false en cas contrari
     */
    public boolean showPromoteApp(String promoteApp)
    {
        boolean res=false;
        if(StringUtils.isNotEmpty(promoteApp))
        {
            // The installed check is repeated because the app may have been installed since init
            // built the list.
            Intent intent = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
            if(intent==null) // La app no està installada
            {
                Intent promoteIntent=new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
                promoteIntent.putExtra("LANG",appLang);
                promoteIntent.putExtra("SERVER",serverUrl);
                promoteIntent.putExtra("TYPE",2); // Indiquem que volem promoció d'app
                promoteIntent.putExtra("PACKAGE",promoteApp);
                ((Activity)owner.getActivity()).startActivity(promoteIntent); // Treure el promoteApp
                res=true;
            }
        }
        return res;
    }
    /**
     * Mostrar app de promoció si n'hi ha de promocionar
     * @return True si l'ha mostrada i no està instal·lada, false en cas contrari
     */
    public boolean showPromoteApp()
    {
        // Si no hi ha cap app que promocionar
        if(promoteApps==null || promoteIndex==-1 || promoteIndex>=promoteApps.size()) return false;

        // Obtenir el promoteApp
        String trobat=(String)promoteApps.get(promoteIndex);
        promoteIndex++; // Passem al següent
        if(promoteIndex>=promoteApps.size()) promoteIndex=-1;

        if(StringUtils.isNotEmpty(trobat)) return showPromoteApp(trobat); // La intentem mostrar i retornem el resultat

        return false;
    }


    /**
     * Comprovem si la rewarded corresponent al idxapp passat és vàlida, sinó se'n busca una que ho sigui
     *
     * @param network
     *            Ídex network a comprovar
     * @return Índex de la network que es dona com a vàlida (en cas que no hi hagi cap network vàlida es retorna -1)
     */
    private int checkRewardedNetwork(int network)
    {
        int res = network;
        boolean error = false;
        if (adsNetworks != null)
        {
            // Unlike the interstitial and popup checks, a rewarded fallback with nothing ready
            // returns -1.
            if (res >= 0 && res < adsNetworks.length && adsNetworks[res] != null && !adsNetworks[res].rewardedReady())
            {
                error = true;
            }

            if (error)
            {
                if (adsNetworks[SHOW_ADMOB].rewardedReady())
                {
                    res = SHOW_ADMOB;
                }
                else if (adsNetworks[SHOW_STARTAPP].rewardedReady())
                {
                    res = SHOW_STARTAPP;
                }
                else if (adsNetworks[SHOW_APPLOVIN].rewardedReady())
                {
                    res = SHOW_APPLOVIN;
                }
                else if (adsNetworks[SHOW_MYPUBLI].rewardedReady())
                {
                    res = SHOW_MYPUBLI;
                }
                else if (adsNetworks[SHOW_APPBRAIN].rewardedReady())
                {
                    res = SHOW_APPBRAIN;
                }
                else
                {
                    res = -1;
                }
            }
        }
        else
        {
            res = -1;
        }
        return res;
    }

    /**
     * Obtenir el rewardId (utilitzat per a la network seleccionat)
     * @return a String with the rewardId
     */
    public String getRewardedId()
    {
        return adsNetworks != null && rewardedNetwork >= 0 && rewardedNetwork < adsNetworks.length ? adsNetworks[rewardedNetwork].getRewardedId() : null;
    }

    /**
     * Recarregar el vídeo rewarded de la network seleccionada
     */
    public void reloadRewardedVideo()
    {
        if (adsNetworks != null && rewardedNetwork >= 0 && rewardedNetwork < adsNetworks.length)
        {
            adsNetworks[rewardedNetwork].reloadRewarded();
        }
    }
    /**
     * Mostra un rewardedVideo segons la network seleccionada
     */
    public void showRewardedVideo()
    {
        // REWARDED_NO_NETWORKS_READY is reported to the host when no rewarded network index is in
        // range, for example SHOW_NONE.
        if(adsNetworks!=null && rewardedNetwork>=0 && rewardedNetwork<adsNetworks.length) adsNetworks[rewardedNetwork].showRewarded(); // Es mostra la publicitat de rewarded
        else activity.onRewardedStatus(PubliInterface.REWARDED_NO_NETWORKS_READY); // Executem igualment, per evitar llocs on o mostrin publicitat
    }
    /**
     * Sortida de l'app
     */
    public void exit()
    {
        // Exit shows the default interstitial with completion notification. The host should finish
        // on INTERTITIAL_COMPLITED, which is sent even when nothing is shown.
        showInterstitial(interstitialNetwork, true);
    }
    /**
     * Descarregar una imatge (bloqueja fins que es descarregui, no cridar des del thread principal)
     * @param urlImage Direcció web de la imatge
     * @param name Nom de la imatge
     * @param error Per a obtenir el error
     * @return Retorna Drawable o null si hi ha hagut algún error
     */
    public Drawable getHttpImage(String urlImage, String name, ErrorEx error)
    {
        // This blocks on the network, so it must be called off the main thread. OutOfMemoryError
        // is caught because large images can exhaust the heap while decoding.
        Drawable res = null;
        HttpURLConnection connection = HttpUtils.requestUrlConnection(urlImage, 0,null,null, null, 5000, error);

        if (error.getError() == null)
        {
            InputStream in = HttpUtils.getInputStream(connection, urlImage, error);
            if ((in != null) && (error.getError() == null))
            {
                try
                {
                    res = Drawable.createFromStream(in, name);
                }
                catch (OutOfMemoryError e)
                {
                    error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage());
                }
                catch (Exception e)
                {
                    error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage());
                }
            }
        }
        connection.disconnect();

        return res;
    }
    /**
     * Obrim el web indicat a la crida
     * @param activity Activitat des de la qual es crida el web
     * @param url Direcció o url a obrir
     */
    public void openUrl(Activity activity, String url)
    {
        if((activity!=null) && (url!=null))
        {
            String urlToOpen=url;

            boolean http=StringUtils.copy(url,0,4).equalsIgnoreCase("http"); // http:// o https://
            if (!http) urlToOpen="http://"+urlToOpen;

            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlToOpen));
            activity.startActivity(intent);
        }
    }
    /**
     * Obrim el web indicat a la crida
     * @param url Direcció o url a obrir
     */
    public void openUrl(String url)
    {
        openUrl((Activity)activity,url);
    }
    /**
     * Obrir un packageName de google play
     *
     * @param activity Activity des de la qual es crida a obrir la app de google play
     * @param packageName Nom del paquet a obrir
     * @param openIfExist Indica si en cas que el paquet ja estigui instal·lat l'obrim (o no)
     * @return Si s'ha obert correctament o ha anat malament
     */
    public boolean openPackage(Activity activity, String packageName, boolean openIfExist)
    {
        boolean result = false;
        if (packageName != null)
        {
            // Obtenir nom del paquet actual
            String currentPackageName = activity.getApplicationContext().getPackageName();
            // Opening the current app would reopen itself, so in that case the store page is
            // always used.
            if(StringUtils.equals(currentPackageName, packageName, false)) openIfExist=false; // Si l'app és la mateixa no l'obrim mai

            Intent intent = null;

            // Obrim el paquet si existeix en dispositiu si així s'indica
            if(openIfExist)
            {
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            }

            // With openIfExist false, or when the package is not installed, the Play Store details
            // page is opened instead.
            if(intent == null)
            {
                // Accedim a la pestanya a del paquet
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
            }
            else  // Accedim al paquet
            {
                // The launched app receives SELF_PROMOTION "true" so it can tell it was opened
                // from a promotion.
                intent.putExtra("SELF_PROMOTION", "true"); // Indiquem que hem vingut des de self promotion (o promotion)
            }

            activity.startActivity(intent);
        }
        else
        {
            // result stays false after an attempted launch and becomes true only for a null
            // packageName.
            result=true;
        }
        return result;
    }
    /**
     * Obrir un packageName de google play
     *
     * @param packageName Nom del paquet a obrir
     * @param openIfExist Indica si en cas que el paquet ja estigui instal·lat l'obrim (o no)
     * @return Si s'ha obert correctament o ha anat malament
     */
    public boolean openPackage(String packageName, boolean openIfExist)
    {
        return openPackage((Activity) activity, packageName,openIfExist);
    }
    /**
     * Obrir un packageName de google play
     *
     * @param activity Activity des de la qual es crida a obrir la app de google play
     * @param packageName Nom del paquet a obrir
     * @return Si s'ha obert correctament o ha anat malament
     */
    public boolean openPackage(Activity activity, String packageName)
    {
        return openPackage(activity, packageName,true);
    }
    /**
     * Obrir un packageName de google play
     *
     * @param packageName Nom del paquet a obrir
     * @return Si s'ha obert correctament o ha anat malament
     */
    public boolean openPackage(String packageName)
    {
        return openPackage((Activity) activity, packageName,true);
    }
}
