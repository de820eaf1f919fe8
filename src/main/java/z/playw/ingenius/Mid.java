/*
 * Runs the lifecycle of a game MIDlet. startApp starts one worker thread, and its run method does
 * the startup work in this order: it loads saved state from the record store and reads the
 * application properties into static fields. It then works out whether the more-games entry and
 * cheats are on, may pick a language from the first three digits of clientId, and hands control to
 * the GameCanvas loop until exit. Saved state goes into the single record of the "ingud" store as
 * length-prefixed strings plus a long and an int, encrypted in 8-byte XTEA blocks with the static
 * key. The same block cipher hex-encodes part of clientId for the query appended to the more-games
 * URL.
 */
package z.playw.ingenius;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;
import game.SoundPlayer;

/**
 * The class is also the Runnable of its own worker thread, so the startup work and the game loop
 * run outside the lifecycle callbacks.
 */
public class Mid extends MIDlet implements Runnable
{
   //objects
   public static Mid instance;
   /**
    * Set once in startApp and used both there and in run to put the canvas on screen.
    */
   private static Display display;
   private static Thread appThread;
   /**
    * Created by run the first time through and set back to null by destroyApp; startApp shows it
    * only when it already exists.
    */
   private static GameCanvas screen;
   //drm ids
   private static String clientId          = "";
   private static String token             = "";
   private static String userInfo          = "";
   private static String sourceCountry     = "";
   private static String sourceId          = "";
   private static String rapsCode          = "";
   /**
    * Stays null only until run, which replaces a missing zggwoperation property with "5".
    */
   private static String zggwOperation     = null;
   private static String serviceId         = "";
   //other
   public  static String mgInfoUrl         = "";
   private static String optExtendedData   = "";
   private static String gmgMode           = "";
   private static String gmgUrl            = "";
   /**
    * Saved and restored with the record; when no record can be read it is set to the current time.
    */
   private static long   lastTimestamp     = 0L;
   private static String pwCu;
   public  static String version;
   private static String pgServer;
   private static boolean moreGamesEnabled = false;
   /**
    * Raised to 38 only when the more-games query URL is built without error.
    */
   public  static int moreGamesText        = 37;
   public  static boolean cheatEnabled     = false;
   public  static boolean soundEnabled     = false;

   // language data
   public static short[] indexes =
   {
       0, 1, 2, 3, 4
   };

   /**
    * Entries line up by index with languageNames and languageCodes.
    */
   public static final String[] languageLabels =
   {
       "LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
   };

   public static final String[] languageNames =
   {
       "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
   };

   /**
    * Same order as the languageIndex values chosen in run: 0 for "en" through 4 for "es".
    */
   public static String[] languageCodes =
   {
       "en", "fr", "de", "it", "es"
   };

   /**
    * -1 means no language chosen yet; run consults clientId only while it is -1, and saveState
    * persists it.
    */
   public static int countryIndex = -1;

   // XTEA key (placeholder)
   private static int[] xteaKey =
   {
       0x00000000, 0x00000000, 0x00000000, 0x00000000
   };

   /**
    * Maps the negative key codes -1 to -8 to small codes, and every other value, positive ones
    * included, to 0x08; for example -5 gives 0x02 and 7 gives 0x08.
    */
   public static char mapKeyCode(int k)
   {
       switch(k)
       {
       case -1: return 0x05;
       case -2: return 0x06;
       case -3: return 0x03;
       case -4: return 0x04;
       case -5: return 0x02;
       case -6: return 0x00;
       case -7: return 0x01;
       case -8: return 0x09;
       default: return 0x08;
       }
   }

   /**
    * The instance check means the thread starts only while instance is null, so resuming after
    * pauseApp just shows the canvas again; on the very first call screen is still null and run
    * shows it instead.
    */
   public void startApp()
   {
       if(instance==null)
       {
           instance = this;
           display = Display.getDisplay(this);
           appThread = new Thread(this);
           appThread.start();
       }

       if(screen!=null)
           display.setCurrent(screen);
   }

   /**
    * Stops sound first, then frees sprites, screen and menu assets; the canvas part is skipped
    * when run never created one.
    */
   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
   {
       SoundPlayer.getInstance().stop();

       if(screen!=null)
       {
           GameCanvas.releaseSprites();
           screen.disposeScreen();
           screen.releaseMenuAssets();
           screen = null;
       }
   }

   /**
    * Clearing instance after notifyDestroyed means a later startApp call would set up a fresh
    * display and thread.
    */
   public final void exit()
   {
       try
       {
           destroyApp(true);
           notifyDestroyed();
       }
       catch(MIDletStateChangeException e)
       {
           e.printStackTrace();
       }

       instance = null;
   }

   /**
    * Forwards the pause to the canvas, if one exists.
    */
   public void pauseApp()
   {
       if(screen!=null)
           screen.hideNotify();
   }


    /**
     * Loads the record before reading properties, so a countryIndex saved earlier suppresses the
     * language lookup below; runGameLoop blocks until the game ends and is followed by exit.
     */
    public void run()
    {
        try
        {
            loadState();

            version = getAppProperty("MIDlet-Version");
            if ((pwCu = getAppProperty("pw_cu")) == null) {
                pwCu = "NONE";
            }
            if ((gmgMode = getAppProperty("GMG-Mode")) == null) {
                gmgMode = "";
            }
            if ((gmgUrl = getAppProperty("GMG-URL")) == null) {
                gmgUrl = "";
            }
            // The zedid property replaces the clientId just loaded from the record; when it is
            // absent clientId becomes empty.
            if ((clientId = getAppProperty("zedid")) == null) {
                clientId = "";
            }
            if ((serviceId = getAppProperty("serviceid")) == null) {
                serviceId = "2";
            }
            // May remain null; the more-games branch checks for that before building any URL.
            pgServer = getAppProperty("pg_server");
            String sflags = getAppProperty("sflags");
            if ((sourceId = getAppProperty("sourceid")) == null) {
                sourceId = "";
            }
            if ((sourceCountry = getAppProperty("sourcecountry")) == null) {
                sourceCountry = "";
            }
            if ((rapsCode = getAppProperty("rapscode")) == null) {
                rapsCode = "";
            }
            if ((optExtendedData = getAppProperty("optextendeddata")) == null) {
                optExtendedData = "";
            }
            if ((mgInfoUrl = getAppProperty("mginfourl")) == null) {
                mgInfoUrl = "WWW.GAMEPORTAL.EXAMPLE";
            }
            if ((zggwOperation = getAppProperty("zggwoperation")) == null) {
                zggwOperation = "5";
            }
            // Only "ON", "on" or "On" select the GMG branch; any other value, including the empty
            // default, takes the pg_server path.
            if (!gmgMode.equals("ON") && !gmgMode.equals("on") && !gmgMode.equals("On"))
            {
                // sflags needs at least three characters. The character at index 1 enables
                // moreGamesEnabled, and the one at index 2 enables cheatEnabled.
                if ((sflags != null) && (sflags.length() >= 3)) {
                    moreGamesEnabled = (sflags.charAt(1) == '1');
                }
                buildUrl(0);
                if (moreGamesEnabled) {
                    mgInfoUrl = "WWW.GAMEPORTAL.EXAMPLE";
                    // The query URL is built only when both pg_server and clientId are present.
                    // Without them, moreGamesEnabled is cleared again.
                    if ((pgServer == null) || (pgServer.equals("")) || (clientId.equals(""))) {
                        moreGamesEnabled = false;
                    } else {
                        try {
                            String url = buildUrl(1);

                            // Fields are joined by '&' in a fixed order: operation, the constant
                            // 184, clientId, rapsCode, sourceId, sourceCountry, serviceId,
                            // optExtendedData; an empty field still keeps its separator, so every
                            // field stays at the same position.
                            StringBuffer query = new StringBuffer();
                            query.append(zggwOperation);
                            query.append('&');
                            query.append(184);
                            query.append('&');
                            if ((clientId != null) && (!clientId.equals("")))
                            {
                                // The first three characters stay plain; the rest is parsed as hex
                                // pairs, encrypted in zero-padded 8-byte blocks and hex-encoded
                                // again, so a 10-digit tail (5 bytes, one block) becomes 16 hex
                                // digits.
                                query.append(clientId.substring(0, 3));
                                query.append(toHex(encryptBlocks(fromHex(clientId.substring(3))), false));
                            }
                            query.append('&');
                            if (rapsCode != null) {
                                query.append(rapsCode);
                            }
                            query.append('&');
                            if (sourceId != null) {
                                query.append(sourceId);
                            }
                            query.append('&');
                            if (sourceCountry != null) {
                                query.append(sourceCountry);
                            }
                            query.append('&');
                            query.append(serviceId);
                            query.append('&');
                            if (optExtendedData != null) {
                                query.append(optExtendedData);
                            }

                            // Produces base + "?" + query, which becomes the more-games link.
                            url = new StringBuffer().append(url).append("?")
                                    .append(query.toString()).toString();
                            System.out.println(url);

                            mgInfoUrl = url;
                            moreGamesText = 38;
                        } catch (Exception e) {
                            // A clientId shorter than three characters or a tail that is not hex
                            // ends up here and turns the more-games entry off.
                            moreGamesEnabled = false;
                        }
                    }
                }
            }
            else
            {
                // In the GMG branch the entry is on exactly when GMG-URL is non-empty, and that
                // URL then replaces mgInfoUrl.
                moreGamesEnabled = !gmgUrl.equals("");
                if (!gmgUrl.equals("")) {
                    mgInfoUrl = gmgUrl;
                }
            }
            // Unlike the more-games flag, this is read in both branches; for example sflags "001"
            // enables cheats and, outside GMG mode, leaves more games off.
            if ((sflags != null) && (sflags.length() >= 3)) {
                cheatEnabled = (sflags.charAt(2) == '1');
            }
            // This must run after moreGamesEnabled reaches its final value, because it decides whether
            // entries are filtered.
            Mid.filterMainMenu();

            if(true)
            {
                int i = -1;
                if(countryIndex == -1)
                {
                    int prefix = -1;

                    if(!clientId.equals(""))
                    {
                        // The first three characters are read as a decimal number, so "049..."
                        // gives 49 and selects index 2, while "440..." gives 440 and falls to -1.
                        prefix = Integer.parseInt(clientId.substring(0, 3));
                        byte languageIndex;
                        switch(prefix)
                        {
                            case 1:
                            case 27:
                            case 44:
                            case 353:
                                languageIndex = 0;
                                break;

                            case 33:
                                languageIndex = 1;
                                break;

                            case 49:
                                languageIndex = 2;
                                break;

                            case 39:
                                languageIndex = 3;
                                break;

                            case 34:
                                languageIndex = 4;
                                break;

                            default:
                                languageIndex = -1;
                                break;

                        }

                        // An unmatched prefix stores -1, so the lookup is tried again on the next
                        // start.
                        countryIndex = languageIndex;
                        i = languageIndex;
                    }

                    // The record is rewritten only when a language was found.
                    if(i != -1)
                    {
                        saveState();
                    }
                }
            }

            // menu init
            if(screen == null)
            {
                // Built only once; startApp re-shows this same instance after a pause.
                screen = new GameCanvas();
                display.setCurrent(screen);
            }

            screen.runGameLoop();
            exit();
        }
        catch(Exception exception) { }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // RMS
    public static void saveState()
    {
        // Record layout is three strings, each a length byte then its bytes, followed by an 8-byte
        // timestamp and a 4-byte countryIndex; loadState must read them in exactly this order.
        try
        {
            // save record
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // *write values*
            dos.write(encodeString(clientId));
            dos.write(encodeString(token));
            dos.write(encodeString(userInfo));
            dos.writeLong(lastTimestamp);
            dos.writeInt(countryIndex);

            // open RMS
            writeRecord("ingud", baos);

            dos.close();
            baos.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * If the store is missing, openRecord returns null: each readString then yields "", and
     * readLong throws, so the defaults below are applied and written out, creating the store.
     */
    private static void loadState()
    {
        try
        {
            DataInputStream dis = openRecord("ingud");

            clientId = readString(dis);
            token = readString(dis);
            userInfo = readString(dis);
            lastTimestamp = dis.readLong();
            countryIndex = dis.readInt();
        }
        catch(Exception _ex) // no record storage > use defaults
        {
            clientId = "";
            token = "";
            userInfo = "";
            lastTimestamp = System.currentTimeMillis();
            countryIndex = -1;
            saveState();
        }
    }

    // Drops the entries equal to 17 from GameCanvas.menuItems[0] unless moreGamesEnabled is set
    private static void filterMainMenu()
    {
        // The new array is sized for exactly one entry equal to 17 when the entry is off; for
        // example {1, 17, 5} becomes {1, 5}.
        int itemCount = GameCanvas.menuItems[0].length;
        if(!moreGamesEnabled) itemCount--;

        short filtered[] = new short[itemCount];
        int idx = 0;
        for(int i = 0; i < GameCanvas.menuItems[0].length; i++)
        {
            if(!moreGamesEnabled && GameCanvas.menuItems[0][i] == 17) continue;
            filtered[idx] = GameCanvas.menuItems[0][i];
            idx++;
        }
        GameCanvas.menuItems[0] = filtered;
    }

    private static String buildUrl(int i)
    {
        StringBuffer stringbuffer = new StringBuffer("http://");
        stringbuffer.append(pgServer);
        stringbuffer.append("/pg/");
        switch(i)
        {
        case 0:
            stringbuffer.append("miv3");
            break;

        case 1:
            stringbuffer.append("dg");
            break;
        }
        return stringbuffer.toString();
    }

    /**
     * Deletes every record before adding the new encrypted one, so the store holds a single
     * record, which is the one openRecord reads; the store is closed in finally even when writing
     * fails.
     */
    public static void writeRecord(String recordName, ByteArrayOutputStream baos)
    {
        byte[] baosArray = baos.toByteArray();
        String rName = recordName;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(rName, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);

            // clear existing records (should only be one at a given time)
            while(re.hasNextElement())
                rs.deleteRecord(re.nextRecordId());

            // save new record
            byte[] enc = encryptBlocks(baosArray);
            rs.addRecord(enc, 0, enc.length);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(rs != null)
                    rs.closeRecordStore();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            baos.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Opening without create makes a missing store throw, and this method then returns null; only
     * the first record is read, and the store is closed before returning because the stream reads
     * from memory.
     */
    public static DataInputStream openRecord(String recordName)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            byte[] curR = re.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(decryptBlocks(curR));
            DataInputStream dis = new DataInputStream(bais);
            rs.closeRecordStore();
            return dis;
        }
        catch(Exception ex)
        {
        }
        return null;
    }

    /**
     * The length is a signed byte, so a byte that reads as zero or negative gives "" without
     * consuming any further bytes.
     */
    private static String readString(DataInputStream dis)
    {
        try
        {
            byte len = dis.readByte();
            if(len <= 0) return "";
            byte[] buf = new byte[len];
            for(byte i = 0; i < len; i++)
                buf[i] = dis.readByte();
            return (new String(buf));
        }
        catch(Exception _ex) {}
        return "";
    }

    /**
     * A null string is stored as the single byte 0; the length byte keeps only the low 8 bits of
     * the byte count.
     */
    private static byte[] encodeString(String s)
    {
        byte[] b;
        if(s == null) s = "";
        try
        {
            b = s.getBytes("UTF-8");
        }
        catch(Exception _ex)
        {
            b = s.getBytes();
        }
        byte[] p = new byte[b.length + 1];
        p[0] = (byte)b.length;
        for(int i = 0; i < b.length; i++)
            p[i + 1] = b[i];
        return p;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // XTEA
    private static byte[] encryptBlocks(byte[] data)
    {
        // Rounds up to whole 8-byte blocks and pads with zeros, so 21 bytes become 3 blocks (24
        // bytes) and an empty array stays empty.
        int num_blocks = data.length / 8;
        int rem_bytes = (data.length % 8);
        if(rem_bytes > 0)
        {
            num_blocks++;
        }

        byte[] result = new byte[8 * num_blocks];
        byte[] tmp = new byte[result.length];
        System.arraycopy(data, 0, tmp, 0, data.length);

        byte[] buf = null;
        for(int i = 0; i < num_blocks; i++)
        {
            buf = teaBlock(tmp, 8 * i, false);
            System.arraycopy(buf, 0, result, 8 * i, 8);
        }
        return result;
    }

    /**
     * Reads two little-endian 32-bit words starting at offset and needs offset + 8 to be within
     * data; it runs 32 XTEA rounds with the standard delta and writes the words back
     * little-endian.
     */
    private static byte[] teaBlock(byte[] data, int offset, boolean decrypt)
    {
        int v0 = 0x00000000, v1 = 0x00000000;
        int num_rounds = 32, i, sum = 0, delta = 0x9e3779b9;

        // read data (byte array into int array)
        v0 = (0xff & data[offset++]) | ((0xff & data[offset++]) << 8) | ((0xff & data[offset++]) << 16) |
             (data[offset++] << 24);
        v1 = (0xff & data[offset++]) | ((0xff & data[offset++]) << 8) | ((0xff & data[offset++]) << 16) |
             (data[offset] << 24);

        // encipher
        if(!decrypt)
        {
            sum = 0;
            for(i = 0; i < num_rounds; i++)
            {
                v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + xteaKey[sum & 3]);
                sum += delta;
                v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + xteaKey[(sum >> 11) & 3]);
            }
        }
        // decipher
        else
        {
            // Deciphering repeats the encipher steps in reverse order, starting sum at its final
            // value and subtracting, so decrypting an encrypted block returns the original for any
            // key.
            sum = delta * num_rounds; // 0xC6EF3720
            for(i = 0; i < num_rounds; i++)
            {
                v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + xteaKey[(sum >> 11) & 3]);
                sum -= delta;
                v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + xteaKey[sum & 3]);
            }
        }

        // write data (int array to byte array)
        byte[] vb = new byte[8];
        vb[0] = (byte)v0;
        vb[1] = (byte)(v0 >>> 8);
        vb[2] = (byte)(v0 >>> 16);
        // The byte cast keeps only the low 8 bits, so >> and >>> give the same byte here.
        vb[3] = (byte)(v0 >> 24);
        vb[4] = (byte)v1;
        vb[5] = (byte)(v1 >>> 8);
        vb[6] = (byte)(v1 >>> 16);
        vb[7] = (byte)(v1 >> 24);
        return vb;
    }

    /**
     * The output has the input's length with any zero padding still in place; readers stop after
     * their fields, so the padding is never read.
     */
    private static byte[] decryptBlocks(byte[] data)
    {
        int num_blocks = data.length / 8;
        byte[] result = new byte[data.length];
        byte[] buf = null;

        for(int i = 0; i < num_blocks; i++)
        {
            buf = teaBlock(data, 8 * i, true);
            System.arraycopy(buf, 0, result, 8 * i, 8);
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // UTIL
    private static String toHex(byte[] data, boolean uppercase)
    {
        // Each byte becomes two hex digits, with a leading zero below 0x10, and the whole string
        // is upper-cased, so {0x0A, 0xFF} gives "0AFF".
        StringBuffer sb = new StringBuffer(data.length << 1);
        for(int i = 0; i < data.length; i++)
        {
            int val = data[i] & 0xFF;
            if(val < 0x10) sb.append('0');
            sb.append(Integer.toHexString(val));
        }
        return sb.toString().toUpperCase();
    }

    private static byte[] fromHex(String hex)
    {
        // Reads two characters per byte, so "0aff" gives {0x0A, (byte)0xFF}, a trailing odd
        // character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] t = new byte[hex.length() / 2];
        for(int i = 0; i < t.length; i++)
        {
            t[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * (i + 1)), 16);
        }
        return t;
    }
}
