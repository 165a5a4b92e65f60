/*
 * Turns GDT requests from a practice system into GDT result records and sends the results back.
 * Each request is parsed into a result record (ErgebnisSatz) whose header has the sender and
 * receiver IDs swapped and which carries the patient's data. set() then fills the record, and
 * print() or send() writes it to a file, prints or transfers it, and clears it. Lists of request
 * files arrive via interpreteReceived and are handled one after another by readGdtFile, which
 * shows each valid request as a clickable row; a click makes that request the active file and
 * starts the matching exam. The static mtype, PRINT_LAYOUT, tlAnfragen and deleteRequest are
 * shared by all instances.
 */
package com.garretro.binocontrol.gdt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.MainHandler;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdtprinter.GDT_Printer;
import com.garretro.binocontrol.gui.DiaDocuUntersuchungen;
import com.garretro.binocontrol.gui.Patient;
import com.garretro.binocontrol.tests.U_LEER;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

import jcifs.smb.NtlmPasswordAuthentication;

public class GDT extends GDT_Objektkatalog
{
    public static final int TYPE_SERIAL = 1;
    public static final int TYPE_SERVER = 2;
    public static final int TYPE_SERVER_over_BINO = 4;
    /**
     * Static, so the constructor's type argument applies to every instance; cfgDialog and stop
     * only act when it is TYPE_SERVER.
     */
    static private int mtype = TYPE_SERVER;
    /**
     * The request currently being answered. While it is null, print() and send() write the results
     * under "PRINT.gdt"; a click on a request row sets it so the results go out under that
     * request's file name.
     */
    GDT_File activ_Gdtfile = null;
    private static Thread t = null;
    Runnable r;
    private boolean bStayConnected = false;
    GDT_Printer pr = null;
    MainActivity myActivity;
    /**
     * Static so the long-click dialog's OK handler can reach the row it was opened for; it is set
     * to null again once the deletion is done.
     */
    static GDT_File deleteRequest;
    Dialog dWarte;
    NtlmPasswordAuthentication auth;
    /**
     * Only ever set to PRINT_LAYOUT_REDUCED in this class, when the stored flag
     * "gdt_cbReducedPrintAllowed" reads "true"; once set it stays reduced for later calls.
     */
    public static int PRINT_LAYOUT;
    public static final int PRINT_LAYOUT_STANDARD = 0;
    public static final int PRINT_LAYOUT_REDUCED = 1;
    /**
     * The result record being built. It is filled by interpreteGDT, a row click or set(), and
     * print() and send() set it back to null.
     */
    GDT_Satz ErgebnisSatz;
    /**
     * Static table of request rows. readGdtFile creates it the first time it is needed, and a new
     * file list ('r') empties it.
     */
    static TableLayout tlAnfragen;

    /**
     * Returns true only after a request row was clicked (bFromPVS is set there) and before print()
     * or send() clear the active file.
     */
    public boolean isGdtFileFromPVS()
    {
        if(activ_Gdtfile==null)
            return false;
        else
            return activ_Gdtfile.bFromPVS;
    }

    /**
     * Adds the given fields to the record's BASISDIAGNISTIK object, creating that object if
     * needed, so repeated calls keep adding to the same object. When NOONEWAY is set and no record
     * exists yet, nothing is created and -1 is returned.
     */
    public int set(String name, LinkedList<GDT_Feld> internList)
    {
        if(!MainActivity.NOONEWAY)
        {
            if(ErgebnisSatz == null)
            {
                ErgebnisSatz = new GDT_Satz(); //bei mehreren Aufrufen wird der ERgebnissatz plus erweitert
            }
        }
        if(ErgebnisSatz==null)
            return -1;
        GDT_Objekt erg = ErgebnisSatz.getObjekt(OBJ.BASISDIAGNISTIK);
        if(erg == null)
        {
            erg = new GDT_Objekt(OBJ.BASISDIAGNISTIK);
            ErgebnisSatz.add(erg);
        }
        erg.add(internList);
        return 0;
    }

    public static void cfgDialog(final Context context)
    {
        if(mtype == TYPE_SERVER)
        {
            Server.showdialog_security(context);
        }
    }

    /**
     * Writing the static mtype through the instance changes the type for all instances. diaExam is
     * created here if missing because interpreteGDT and the row click write the patient's data
     * into it.
     */
    public GDT(MainActivity parentActivity, int type)
    {
        this.myActivity = parentActivity;
        this.mtype = type;
        Server.Load(parentActivity);
        if(myActivity.diaExam == null)
        {
            myActivity.diaExam = new DiaDocuUntersuchungen(myActivity);
        }
    }

    /**
     * Only TYPE_SERVER_over_BINO has any effect here, and that effect is only to log the record's
     * text.
     */
    void send (GDT_Satz Satz)
    {
        if(mtype == TYPE_SERVER_over_BINO)
        {
            Log.e("SATZ 2 SEND", Satz.getTxt());
        }

    }
    public boolean isRunning()
    {
        return(bStayConnected && t.isAlive());
    }

    /**
     * Starts a new result record from the request: the header is built by initGDT_Satz, and the
     * PATIENT object is copied whole or, if the request has none, assembled from every field that
     * belongs to PATIENT. The patient data also goes into diaExam, and the request's UID field is
     * echoed into a new BASISDIAGNISTIK object.
     */
    public void interpreteGDT(GDT_Satz myGdtSatz)
    {
        ErgebnisSatz = initGDT_Satz(myGdtSatz);

        GDT_Objekt obj = null;
        GDT_Objekt o = myGdtSatz.getObjekt(OBJ.PATIENT);
        if(o!=null)
        {
            obj = new GDT_Objekt(o);
        }
        else
        {
            obj = new GDT_Objekt(OBJ.PATIENT);
            for (GDT_Objekt glob2: myGdtSatz.data)
            {
                for(GDT_Feld Feld: glob2.f)
                {
                    if(GDT_Objektkatalog.belongs2Obj(Feld, OBJ.PATIENT))
                        obj.f.add(new GDT_Feld(Feld));
                }
            }
        }
        ErgebnisSatz.add(obj);

        //globale Patientendaten sichern
        myActivity.diaExam.First = feldWert(myGdtSatz, FK.Vorname_des_Patienten);
        myActivity.diaExam.Name = feldWert(myGdtSatz, FK.Name_des_Patienten);
        myActivity.diaExam.Birth = feldWert(myGdtSatz, FK.Geburtsdatum_des_Patienten);
        myActivity.diaExam.ID = feldWert(myGdtSatz, FK.Patientennummer_bzw_Patientenkennung);

        obj = new GDT_Objekt(OBJ.BASISDIAGNISTIK);
        ErgebnisSatz.add(obj);
        // A request without the UID field gives "", which matches none of the cases below, so no
        // exam is started.
        String UID = myGdtSatz.getFeld(FK.Geraete_und_verfahrensspezifisches_Kennfeld) != null ? myGdtSatz.getFeld(FK.Geraete_und_verfahrensspezifisches_Kennfeld).strValue : "";
        obj.add(new GDT_Feld(FK.Geraete_und_verfahrensspezifisches_Kennfeld, UID));


        // Maps the UID to an exam index, for example "90003" gives 3; "90007" gives 5, and the
        // codes 90005 and 90006 are not handled. Any UID containing "BIN" has its first three
        // characters cut off and the rest sent to the device.
        if(UID.equals("90000")){
            myActivity.call(MainHandler.MESSAGE_START_U, 0);
        }
        else if(UID.equals("90001")){
            myActivity.call(MainHandler.MESSAGE_START_U, 1);
        }
        else if(UID.equals("90002")){
            myActivity.call(MainHandler.MESSAGE_START_U, 2);
        }
        else if(UID.equals("90003")){
            myActivity.call(MainHandler.MESSAGE_START_U, 3);
        }
        else if(UID.equals("90004")){
            myActivity.call(MainHandler.MESSAGE_START_U, 4);
        }
        else if(UID.equals("90007")){
            myActivity.call(MainHandler.MESSAGE_START_U, 5);
        }
        else if(UID.contains("BIN"))
        {
            myActivity.send(UID.substring(3)); //STrippe BIN weg
        }
    }

    /**
     * The reply's sender ID is the request's receiver ID and vice versa, so the answer goes back
     * to whoever sent the request. Both ID fields must exist in the request, because their
     * strValue is read directly.
     */
    GDT_Satz initGDT_Satz(GDT_Satz anfrage)
    {
        GDT_Satz rueckgabe =  new GDT_Satz();
        GDT_Objekt kopf = new GDT_Objekt(OBJ.KOPF);
        GDT_Feld sender = new GDT_Feld(FK.GDT_ID_des_Senders, anfrage.getFeld(FK.GDT_ID_des_Empfängers).strValue);
        GDT_Feld Empfaenger = new GDT_Feld(FK.GDT_ID_des_Empfängers, anfrage.getFeld(FK.GDT_ID_des_Senders).strValue);
        GDT_Feld Version = new GDT_Feld(FK.Version_GDT, "03.00");
        kopf.add(Empfaenger);
        kopf.add(sender);
        kopf.add(Version);

        String device_name = null;
        if(myActivity.mBluetoothModul!=null)
            device_name = myActivity.mBluetoothModul.getDeviceName();

        String version_name = myActivity.getString( R.string.app_name);
        // The Software field is the app name followed by the Bluetooth device name in brackets,
        // e.g. "App(Dev1)", or just the app name when no module or name is present.
        kopf.add(new GDT_Feld(FK.Software, version_name + ((device_name!=null)?("("+device_name+")"):(""))));

        // One particular app name gets a blank software-responsible field; every other build gets
        // a fixed text.
        if(version_name.equals("R30nykto"))
            kopf.add(new GDT_Feld(FK.Softwareverantwortlicher_SV, "   "));
        else
            kopf.add(new GDT_Feld(FK.Softwareverantwortlicher_SV, "Example Vision Company."));

        // The release field is added only when the connected unit reports a version.
        String SW_Vers = myActivity.myPolaphor.getVersion();
        if(SW_Vers!=null)
        {
            kopf.add(new GDT_Feld(FK.Release_Stand_der_Software, SW_Vers));
        }
        rueckgabe.add(kopf);
        return rueckgabe;
    }

    /**
     * Returns 0 after clearing the stay-connected flag for TYPE_SERVER, and -1 for every other
     * type without changing anything.
     */
    int stop()
    {
        if(mtype == TYPE_SERVER)
        {
            bStayConnected = false;
            return 0;
        }
        return -1;
    }

    /**
     * Completes the record and hands it to GDT_Printer with the given path. The record is also
     * saved to the active file, or to "PRINT.gdt" if none is active. Afterwards the active file
     * and the record are cleared, so the next set() starts a new record.
     */
    public void print(String path) {
        if (activ_Gdtfile == null)
        {
            GDT_Objekt objekt = null;
            // The current patient's GDT object fills in data that the request did not carry. The
            // four-part null check covers a state where no patient is loaded.
            if(myActivity != null && myActivity.bino != null && myActivity.bino.ctr != null && myActivity.bino.ctr.patient != null)
                objekt = myActivity.bino.ctr.patient.getGDT();

            if (objekt != null)
            {
                GDT_Objekt globalObj = ErgebnisSatz.getObjekt(OBJ.PATIENT);
                if (globalObj == null)
                {
                    //das obj2 des aktuellen patienten anhängen
                    if(objekt != null)
                        ErgebnisSatz.add(objekt);
                }
                else
                {
                    //u.u. das ein oder andere Feld ergänzen
                    for (int i : new int[]{FK.Name_des_Patienten, FK.Vorname_des_Patienten, FK.Patientennummer_bzw_Patientenkennung, FK.Geburtsdatum_des_Patienten})
                    {
                        // Only fields that are missing are added, so values that came from the
                        // request are never overwritten by the local patient.
                        if (globalObj.getFeld(i) == null)
                        {
                            GDT_Feld f = objekt.getFeld(i);
                            if (f != null)
                                globalObj.add(f);
                        }
                    }
                }
            }
            activ_Gdtfile = new GDT_File("PRINT.gdt");
        }
        if (activ_Gdtfile != null) {
            // With the reduced-print flag, an extra object carrying Dateiinhalt "F1" is appended,
            // so it ends up in both the saved file and the printout.
            String bTest = myActivity.fo.loadStringFromFile("gdt_cbReducedPrintAllowed");
            if(bTest!=null && bTest.equals("true"))
            {
                GDT.PRINT_LAYOUT = GDT.PRINT_LAYOUT_REDUCED;
                GDT_Objekt zusatz = new GDT_Objekt(OBJ.NULL);
                zusatz.add(new GDT_Feld(FK.Dateiinhalt, "F1"));
                ErgebnisSatz.add(zusatz);
            }

            // The file is encoded in code page 437 only when that build switch is set; otherwise
            // the default saveStringToFile is used.
            if(MainActivity.IFDEF_GDT_CHARSET_CODEPAGE_437)
                myActivity.fo.saveStringToFileCp437(activ_Gdtfile.filename, ErgebnisSatz.getTxt());
            else
                myActivity.fo.saveStringToFile(activ_Gdtfile.filename, ErgebnisSatz.getTxt());
            if (pr == null)
                pr = new GDT_Printer(myActivity);
            pr.path = path;
            pr.print(ErgebnisSatz);
            activ_Gdtfile = null;
        }
        ErgebnisSatz = null;
    }

    /**
     * Does the same merging and saving as print(), but then transfers the file over Bluetooth
     * instead of printing it. If the transfer works, it asks the device to delete the request and
     * to resend the list of remaining requests; the local file is deleted in either case. The
     * waits and the progress polling block the calling thread.
     */
    public void send()
    {
        // With NOONEWAY set and no active request, nothing is written or sent, but the record is
        // still cleared at the end.
        if(activ_Gdtfile == null && !MainActivity.NOONEWAY)
        {
            //wir prüfen ob wir ein Patientenobjekt haben und ob dort u.U weitere Daten enthalten sind (die dann im GDT fehlen
            GDT_Objekt objekt = null;
            if(myActivity != null && myActivity.bino != null && myActivity.bino.ctr != null && myActivity.bino.ctr.patient != null)
                objekt = myActivity.bino.ctr.patient.getGDT();

            if(objekt != null)
            {
                GDT_Objekt globalObj = ErgebnisSatz.getObjekt(OBJ.PATIENT);
                if(globalObj == null)
                {
                    //das obj2 des aktuellen patienten anhängen
                    if(objekt != null)
                        ErgebnisSatz.add(objekt);
                }
                else
                {
                    //u.u. das ein oder andere Feld ergänzen
                    for(int i : new int[] {FK.Name_des_Patienten, FK.Vorname_des_Patienten, FK.Patientennummer_bzw_Patientenkennung, FK.Geburtsdatum_des_Patienten})
                    {
                        if(globalObj.getFeld(i) == null)
                        {
                            GDT_Feld f = objekt.getFeld(i);
                            if(f!=null)
                                globalObj.add(f);
                        }
                    }
                }

            }
            activ_Gdtfile = new GDT_File("PRINT.gdt");
        }
        if (activ_Gdtfile != null) {
            String bTest = myActivity.fo.loadStringFromFile("gdt_cbReducedPrintAllowed");
            if(bTest!=null && bTest.equals("true"))
            {
                GDT.PRINT_LAYOUT = GDT.PRINT_LAYOUT_REDUCED;
                GDT_Objekt zusatz = new GDT_Objekt(OBJ.NULL);
                zusatz.add(new GDT_Feld(FK.Dateiinhalt, "F1"));
                ErgebnisSatz.add(zusatz);
            }

            if(MainActivity.IFDEF_GDT_CHARSET_CODEPAGE_437)
                myActivity.fo.saveStringToFileCp437(activ_Gdtfile.filename, ErgebnisSatz.getTxt());
            else
                myActivity.fo.saveStringToFile(activ_Gdtfile.filename, ErgebnisSatz.getTxt());

            // The absolute path is built from getFilesDir() because that is where the file
            // operations save the named file; the same path is deleted afterwards.
            String pfad = myActivity.getFilesDir().getAbsolutePath() + "/" + activ_Gdtfile.filename;
            boolean gesendet = myActivity.mBluetoothModul.sendFile((byte) 101, (byte) 0, pfad);
            Log.e("GDT", "Sende Datei" + pfad);


            try
            {
                // The short pause gives the transfer time to start before its progress is first
                // polled.
                Thread.sleep(200);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            // Transfer beobachten; bleibt der Fortschritt 10x gleich, wird abgebrochen
            int oldCounter = 0;
            int sameTextCounter = 0;
            // Polls every 100 ms until getProgress() returns -1. Since oldCounter starts at 0, a
            // transfer that stays at 0 counts from the first poll; ten unchanged readings in a
            // row, about one second, cancel the transfer and mark it as not sent.
            while(true)
            {
                int currentCounter = myActivity.mBluetoothModul.getProgress();
                if( currentCounter == -1)
                    break;

                if(oldCounter == currentCounter)
                    sameTextCounter++;
                else
                    sameTextCounter = 0;

                if(sameTextCounter == 10)
                {
                    Log.e("Sende results", String.format("NOTBREMSE nach 1 s!!! 10x getProgress() = %d", currentCounter));
                    myActivity.mBluetoothModul.cancelTransfer();
                    gesendet = false;
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                else
                {
                    Log.i("Sende results", String.format("getProgress() = %d", currentCounter));
                }
                oldCounter = currentCounter;
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            Log.e("filename im GDT.send()", activ_Gdtfile.filename);
            String readfile = myActivity.fo.readFile(activ_Gdtfile.filename);
            Log.e("filename im GDT.send()", readfile);
            if(gesendet) // the request stays when the results did not reach the device
            {
                // The 0x1E character separates the command "gd" from the file name, the same
                // layout used by every delete request in this class.
                myActivity.send(String.format("gd%c%s", 0x1E, activ_Gdtfile.filename));
                myActivity.send("gr"); // the chooser then lists the requests left
            }

            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            // The results file just sent is removed from the app's files folder, where it was
            // saved under the request's name.
            File sentFile = new File(pfad);
            sentFile.delete();
            activ_Gdtfile = null;
        }
        ErgebnisSatz = null;
    }

    void Fehlerbehandlung(String Text)
    {

    }

    /**
     * Returns the field's value, or "" if the record lacks the field, so callers can concatenate
     * the result without null checks.
     */
    private static String feldWert(GDT_Satz satz, int feldId)
    {
        GDT_Feld feld = satz.getFeld(feldId);
        return (feld != null) ? feld.getValue() : "";
    }

    /**
     * Dispatches on the second character of the message; the first is not checked. For example,
     * "xs?3" shows notification 3, because the fourth character minus '0' gives the digit's value.
     * 'n' asks for the request list, and 'r' delivers that list.
     */
    public void interpreteReceived(String received)
    {
        if(received.length()>1)
        {
            switch(received.charAt(1))
            {
                case 'c':
                    Server.interpreteReceived(received);
                    break;
                case 's':
                    if(received.length()>3)
                    {
                        myActivity.mBluetoothModul.netNotification_show(received.charAt(3)-'0');
                    }
                    break;
                case 'n':
                    myActivity.send("gr");
                    break;
                case 'r':
                    // Files from an earlier list are deleted from gdt_rec and the list and table
                    // are reset, so rows from the old list do not stay next to the new ones.
                    String path = myActivity.getFilesDir().getAbsolutePath() + "/gdt_rec/";
                    File ordner = new File(path);
                    File[] zuloeschen_gdt = ordner.listFiles();
                    if(zuloeschen_gdt!=null)
                        for(File oldFile: zuloeschen_gdt)
                            oldFile.delete();

                    Server.fileList = new LinkedList<>();
                    if(tlAnfragen!= null)
                        tlAnfragen.removeAllViews();


                    // The first token is the command itself, not a file name, which is why it is
                    // removed. For example, "gr" 0x1E "A.gdt" 0x1E "B.gdt" gives the files A.gdt
                    // and B.gdt.
                    LinkedList<String> files = Server.getStringListSeperatedByChar(received,(char) 0x1E);
                    files.removeFirst();
                    for (String file : files)
                    {
                        Server.fileList.add(new GDT_File(file));
                    }
                    // Starts the chain: each handled file in readGdtFile triggers loading of the
                    // next one.
                    Server.loadOneUnknownGdtFile();
            }
        }
    }

    /**
     * Reads a received request file into Server.zuletztAngefragteDtei, parses it and shows it as a
     * row in tlAnfragen. A file that cannot be parsed, or that has no UID or an unknown UID, is
     * deleted on the device. Every path past the read ends by calling
     * Server.loadOneUnknownGdtFile, so the list is worked through one file at a time; an early
     * return or a read error stops the chain.
     */
    public void readGdtFile(String gdtFile)
    {
        try
        {
            Log.i("GDT", "LESE: "+gdtFile);
            if(gdtFile == null)
                return;
            if(!Server.zuletztAngefragteDtei.filename.toLowerCase().endsWith(myActivity.mBluetoothModul.getLastEnding().toLowerCase()))
                return; // not the file last asked for ("gl"): its extension came with the file
            RandomAccessFile f = new RandomAccessFile(gdtFile, "r");
            // The buffer is one byte longer than the file and that last byte stays 0; only the
            // file length is read into it.
            byte[] b = new byte[(int) f.length() + 1];
            f.read(b, 0, (int) f.length());
            f.close();
            if(MainActivity.IFDEF_GDT_CHARSET_CODEPAGE_437)
                Server.zuletztAngefragteDtei.data = new String(b, "Cp437");
            else
                Server.zuletztAngefragteDtei.data = new String(b);
            Log.e("GDT-RAW-DATA:", Server.zuletztAngefragteDtei.data);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }
        Server.zuletztAngefragteDtei.satz = new GDT_Satz(Server.zuletztAngefragteDtei.data);
        Server.zuletztAngefragteDtei.localFileName_Tablet = new String(gdtFile);

        if(Server.zuletztAngefragteDtei.satz.data==null)//wenn Datei kaputt ist
        {
            Log.e("GDT","keine Daten, Anfrage wird auf dem Binophor gelöscht");

            myActivity.send(String.format("gd%c%s", 0x1E,Server.zuletztAngefragteDtei.filename));
            Server.loadOneUnknownGdtFile();
            return;
        }

        if(tlAnfragen == null)
        {
            tlAnfragen = new TableLayout(myActivity);
            myActivity.bino.diaUntersuchung.svGdt.removeAllViews();
            myActivity.bino.diaUntersuchung.svGdt.addView(tlAnfragen);
            Common.divider2(tlAnfragen, myActivity);
            TextView spacer = new TextView(myActivity);
            spacer.setText(" ");
            tlAnfragen.addView(spacer);

        }

        if(Server.zuletztAngefragteDtei.satz == null)
        {
            Server.loadOneUnknownGdtFile();
            return;//wenn Datei kaputt ist
        }
        GDT_Feld rs = Server.zuletztAngefragteDtei.satz.getFeld(FK.Geraete_und_verfahrensspezifisches_Kennfeld);
        if(rs==null)
        {
            Log.e("GDT","keine UID, Anfrage wird auf dem Binophor gelöscht");
            myActivity.send(String.format("gd%c%s", 0x1E,Server.zuletztAngefragteDtei.filename));
            Server.loadOneUnknownGdtFile();
            return;
        }
        // The UID text is converted with Common.atoi and must match the ID of one of the app's
        // exams (myU); otherwise the request is rejected.
        int currentUID = Common.atoi(rs.getValue());

        boolean gefunden = false;
        for (U_LEER u: myActivity.myU)
        {
            if(u.getID() == currentUID)
            {
                gefunden = true;
                break;
            }
        }

        if(!gefunden)
        {
            Log.e("GDT","UID nicht bekannt, Anfrage wird auf dem Binophor gelöscht");
            myActivity.send(String.format("gd%c%s", 0x1E,Server.zuletztAngefragteDtei.filename));
            Server.loadOneUnknownGdtFile();
            return;
        }

        Server.zuletztAngefragteDtei.UID = currentUID;
        // A UID of 0 is skipped without a delete request, unlike an unknown UID.
        if(Server.zuletztAngefragteDtei.UID==0)
        {
            Server.loadOneUnknownGdtFile();
            return;
        }
        U_LEER u = U_LEER.getU(myActivity.myU, Server.zuletztAngefragteDtei.UID);
        if(u==null)
        {
            Server.loadOneUnknownGdtFile();
            return;
        }
        Drawable draw = null;
        // getDrawable(int) on the Context exists only from Lollipop on; older versions use the
        // deprecated Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            draw = myActivity.getDrawable(u.getDrawableId());
        else
            draw = myActivity.getResources().getDrawable(u.getDrawableId());

        final TableRow view = new TableRow(myActivity);
        Server.zuletztAngefragteDtei.view = view;
        ImageView image = new ImageView(myActivity);
        image.setImageDrawable(draw);
        view.addView(image);
        TextView text = new TextView(myActivity);

        String des = u.getDescription();
        des = des.replaceAll("\n","<br>");
        // Fields 3103, 3101, 3102 and 3000 are read via feldWert(), so a missing field is shown
        // as an empty text.
        String geburt = feldWert(Server.zuletztAngefragteDtei.satz, FK.Geburtsdatum_des_Patienten);
        // For example, "01021990" becomes "01.02.1990"; any other length is shown unchanged.
        if(geburt.length() == 8) // Format tt.mm.yyyy besser lesbar nur wenn 8-stellig ist
        {
            geburt = new String(String.format("%s.%s.%s", geburt.substring(0,2), geburt.substring(2,4), geburt.substring(4,8)));
        }
        // The row shows the name, first name, birth date and patient ID in bold, then the exam
        // description, whose line breaks were turned into <br> for Html.fromHtml.
        text.setText(Html.fromHtml("<b>"+feldWert(Server.zuletztAngefragteDtei.satz, FK.Name_des_Patienten)+", "+feldWert(Server.zuletztAngefragteDtei.satz, FK.Vorname_des_Patienten) + " ("+ geburt + ") <br>"+feldWert(Server.zuletztAngefragteDtei.satz, FK.Patientennummer_bzw_Patientenkennung)+"</b><br><br>"+des));
        // The text size follows the display width, e.g. 1400 pixels give 40.
        float r = myActivity.bino.Display().x/35.0f;
        text.setTextSize(r);
        view.addView(text);
        view.setId(Common.generateViewId());
        // The click finds the request by comparing each list entry's view with the clicked row,
        // which is why view was stored on the file object.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                GDT_File f = null;
                for(GDT_File candidate: Server.fileList)
                {
                    if(candidate.view == v)
                    {
                        f = candidate;
                        break;
                    }
                }
                U_LEER u = U_LEER.getU(myActivity.myU, f.UID);
                if (u != null && !u.mayStart())
                    return; // refused: the request stays pending and untaken, the chooser stays
                // Making the request the active file means send() later skips the "PRINT.gdt"
                // branch and uses the request's own file name.
                activ_Gdtfile = f;
                GDT_Satz myGdtSatz = f.satz;
                activ_Gdtfile.bFromPVS = true;

                ErgebnisSatz = initGDT_Satz(myGdtSatz);

                GDT_Objekt obj = null;
                GDT_Objekt o = myGdtSatz.getObjekt(OBJ.PATIENT);
                if(o!=null)
                {
                    obj = new GDT_Objekt(o);
                }
                else
                {
                    obj = new GDT_Objekt(OBJ.PATIENT);
                    for (GDT_Objekt glob2: myGdtSatz.data)
                    {
                        for(GDT_Feld Feld: glob2.f)
                        {
                            if(GDT_Objektkatalog.belongs2Obj(Feld, OBJ.PATIENT))
                                obj.f.add(new GDT_Feld(Feld));
                        }
                    }
                }
                ErgebnisSatz.add(obj);

                //Wir speichern erst mal die globalen daten der Person
                myActivity.diaExam.First = feldWert(myGdtSatz, FK.Vorname_des_Patienten);
                myActivity.diaExam.Name = feldWert(myGdtSatz, FK.Name_des_Patienten);
                myActivity.diaExam.Birth = feldWert(myGdtSatz, FK.Geburtsdatum_des_Patienten);
                myActivity.diaExam.ID = feldWert(myGdtSatz, FK.Patientennummer_bzw_Patientenkennung);

                // Unlike interpreteGDT, the click also sets the patient from the request's data
                // before the exam is started by its numeric UID.
                myActivity.bino.patient = new Patient(myActivity.diaExam.Name, myActivity.diaExam.First, myActivity.diaExam.ID, myActivity.diaExam.Birth);

                GDT_Objekt obj2 = new GDT_Objekt(OBJ.BASISDIAGNISTIK);
                ErgebnisSatz.add(obj2);
                String UID = myGdtSatz.getFeld(FK.Geraete_und_verfahrensspezifisches_Kennfeld) != null ? myGdtSatz.getFeld(FK.Geraete_und_verfahrensspezifisches_Kennfeld).strValue : "";
                obj2.add(new GDT_Feld(FK.Geraete_und_verfahrensspezifisches_Kennfeld, UID));
                myActivity.call(MainHandler.MESSAGE_START_UID, f.UID);
            }
        });
        // A long press asks for confirmation and then deletes the request on the device and its
        // local copy, and removes its row. It returns false, so the press is not consumed, when no
        // list entry owns the row.
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                deleteRequest = null;
                for(GDT_File candidate: Server.fileList)
                {
                    if(candidate.view == v)
                    {
                        deleteRequest = candidate;
                        break;
                    }
                }
                if(deleteRequest == null)
                    return false;
                new AlertDialog.Builder(myActivity)
                        .setMessage(R.string.gdt_delete_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                myActivity.send(String.format("gd%c%s", 0x1E, deleteRequest.filename));
                                Log.i("GDT","keine Daten, Anfrage wird auf dem Binophor gelöscht");
                                File f = new File(deleteRequest.localFileName_Tablet);
                                if(f.exists())
                                    f.delete();
                                try
                                {
                                    Thread.sleep(20);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                // If the row cannot be removed by itself, the whole table is
                                // cleared, or the list is requested again with "gr" when no table
                                // exists.
                                if(deleteRequest.view != null)
                                {
                                    ViewGroup _root = (ViewGroup)deleteRequest.view.getParent();
                                    if(_root!=null)
                                        _root.removeView( deleteRequest.view);

                                    else
                                    {
                                        if(tlAnfragen != null)
                                            tlAnfragen.removeAllViews();
                                        else
                                            myActivity.send("gr");
                                    }
                                }
                                else
                                {
                                    if(tlAnfragen != null)
                                        tlAnfragen.removeAllViews();
                                    else
                                        myActivity.send("gr");
                                }
                                deleteRequest = null;
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });

        tlAnfragen.addView(view);
        Common.divider2(tlAnfragen, myActivity);
        tlAnfragen.postInvalidate();
        tlAnfragen.invalidate();
        tlAnfragen.refreshDrawableState();

        myActivity.bino.diaUntersuchung.svGdt.invalidate();
        myActivity.bino.diaUntersuchung.svGdt.postInvalidate();
        myActivity.bino.diaUntersuchung.svGdt.refreshDrawableState();

        Server.loadOneUnknownGdtFile();
    }

    /**
     * Builds a request record from a fixed template with the given UID and runs it through
     * interpreteGDT, as if a practice system had sent it. When the reduced-print flag is "true",
     * one more line is inserted: "010", then 6303 as four digits, then "1", which gives
     * "01063031".
     */
    public void setDummySatz(int pUID)
    {
        String bTest = myActivity.fo.loadStringFromFile("gdt_cbReducedPrintAllowed");
        if(bTest!=null && bTest.equals("true"))
        {
            GDT.PRINT_LAYOUT = GDT.PRINT_LAYOUT_REDUCED;
        }
        // %05d pads the UID with zeros to five digits, e.g. 7 becomes "00007" and 90001 stays
        // "90001"; interpreteGDT then compares this text with its UID cases.
        GDT_Satz myGdtSatz = new GDT_Satz(
                String.format("01380006301\r\n01681000000292\r\n0228200Obj_Kopfdaten\r\n0178315BLO_BINO\r\n0178316PRAX_PVS\r\n014921803.01\r\n01082015\r\n"
                        + ((PRINT_LAYOUT == PRINT_LAYOUT_REDUCED)?String.format("010%04d1\r\n", 6303):"")//Spezielles Druckformat für die Übernahmeinformation
                        + "0248200Obj_Anforderung\r\n0148402%05d\r\n01082013\r\n011820220\r\n", pUID));
        interpreteGDT(myGdtSatz);
    }
}
