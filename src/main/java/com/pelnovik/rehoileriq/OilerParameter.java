/*
 * Holds one oiler's settings, parsed from a semicolon-separated parameter string in one of three
 * layouts: a plain numeric one (version 8) and "IQ"-prefixed ones for versions 10 and 11, where
 * version 11 adds a voltage field. ParseParameterString picks a parser from the leading fields,
 * and that parser fills the public fields and sets IQVersion. CreateParameterString and
 * CommandSaveNotBetrieb later read IQVersion to choose the output encoding. The command methods
 * return carriage-return-terminated strings: the Prepare and mode codes are fixed, while the Save
 * variants encode current field values. equals and hashCode ignore the text fields, IQVersion,
 * Spannung and Pumpvorgaenge.
 */
package com.pelnovik.rehoileriq;

import timber.log.Timber;

public class OilerParameter {

    private static final String TAG = "OilerParameter";
    /**
     * When false, every Timber log call in this class is skipped, because each one is guarded by
     * this flag.
     */
    private static final boolean D = true;         // debug

    /**
     * Has twelve fields, so ParseParameter8String leaves Reserve untouched, since it reads Reserve
     * only when there are exactly thirteen.
     */
    public static final String OilerParameterStringDefault8 = "1;4248;1000;252;0;8;1;750;1880;8000;8.01;ATmega168,200";
    /**
     * Parsed by ParseParameter10String: Version "10.0", Impulse 1, ImpulseProOelVorgang 5,
     * TankVolumen 10000, Pumpvorgaenge 2095, mode field "1" (giving NotBetrieb), ReedTime 8,
     * ReedKontakt on, LedTime 2500, Radumfang 1880, AbstandOelVorgaenge 1000, Radumdrehungen 528.
     */
    public static final String OilerParameterStringDefault10 = "IQ;10.0;1;5;10000;2095;1;8;1;2500;1880;1000;528";
    /**
     * Same as the version 10 default plus a fourteenth field, whose number ParseParameter11String
     * extracts as 13.0.
     */
    public static final String OilerParameterStringDefault11 = "IQ;11.0;1;5;10000;2095;1;8;1;2500;1880;1000;528;Spannung 13.0V";

    /**
     * Set to 8, 10 or 11 by a successful parse and to 0 by a failed one; CreateParameterString
     * uses the version 8 layout only for values 1 to 9.
     */
    public int IQVersion = 10;
    // Orginal OilerParameter String
    public String OilerParameterString = "0;0;0;0;0;0;0;0;0;0;8.01;ATmega168";

    // Abgelegte Oiler-Parameter
    public int Impulse = 0;                 // Version 8
    public int Radumdrehungen = 0;          // Version 8
    public int TankVolumen = 0;             // Version 8
    public int ReedTime = 0;                // Version 8
    public int LedTime = 0;                 // Version 8
    public int Radumfang = 0;               // Version 8
    public int AbstandOelVorgaenge = 0;     // Version 8
    public int Pumpvorgaenge = 0;           // Version 8
    public int Reserve = 0;                 // Version 8
    public Boolean NotBetrieb = false;      // Version 8
    public Boolean ReedKontakt = true;      // Version 8
    public String Version = "unknown";      // Version 8
    public String Processor = "unknown";    // Version 8
    // Version 10
    public int ImpulseProOelVorgang = 0;    // Version 10
    public Boolean ZeitBetrieb = false;     // Version 10

    /**
     * Written only by ParseParameter11String and emitted only when IQVersion is above 10.
     */
    public double Spannung = 0.00;


    /**
     * Leaves ImpulseProOelVorgang, ZeitBetrieb and Spannung unchanged, and clears
     * OilerParameterString to "" rather than restoring its initial text.
     */
    public void Init()
    {
        IQVersion = 10;
        OilerParameterString = "";
        Impulse = 0;
        Radumdrehungen = 0;
        TankVolumen = 0;
        ReedTime = 0;
        LedTime = 0;
        Radumfang = 0;
        AbstandOelVorgaenge = 0;
        NotBetrieb = false;
        ReedKontakt = true;
        Pumpvorgaenge = 0;
        Reserve = 0;
        Version = "unknown";
        Processor = "unknown";
    }


    public OilerParameter()
    {
        Init();
    }

    /**
     * Returns false on an empty string without changing any field; otherwise it keeps the raw
     * input and delegates. Strings starting with "IQ" go to the version 10 or 11 parser, and
     * anything else is treated as version 8.
     */
    public Boolean ParseParameterString(String parameterString)
    {
        if (parameterString.isEmpty())
            return false;

        // Stored before CR/LF are removed, so the raw text keeps its line endings.
        OilerParameterString = parameterString;

        // Without this stripping, a last field such as "528\r\n" would make Integer.parseInt throw
        // and fail the whole parse.
        parameterString = parameterString.replace("\r","");
        parameterString = parameterString.replace("\n","");

        if (D) Timber.d("++ ParseParameterString: " + OilerParameterString);
        String[] Numbers = parameterString.split(";");

        if (Numbers[0].equals("IQ"))
        {
            // The version field is matched by prefix, so "10.0" and "10" both select the version
            // 10 parser; an "IQ" string with any other version also falls through to that parser.
            if (Numbers.length > 1 && Numbers[1].startsWith("10"))
            {
                return ParseParameter10String(Numbers);
            }
            if (Numbers.length > 1 && Numbers[1].startsWith("11"))
            {
                return ParseParameter11String(Numbers);
            }

            // IQ Version 10 als Default
            return ParseParameter10String(Numbers);
        }

        // IQ Version 8 handling
        return ParseParameter8String(Numbers);
    }

    /**
     * Version 8 layout by position: Impulse, Radumdrehungen, TankVolumen, Pumpvorgaenge,
     * NotBetrieb flag, ReedTime, ReedKontakt flag, LedTime, Radumfang, AbstandOelVorgaenge,
     * Version, Processor, optional Reserve. A missing field or a non-numeric value throws, which
     * the catch turns into false with IQVersion 0; fields assigned before the failure keep their
     * new values.
     */
    private boolean ParseParameter8String(String[] Numbers)
    {
        Integer Count = Numbers.length;

        if (D) Timber.d("++ ParseParameterString: Count=" + Count.toString());

        try
        {
            Impulse = Integer.parseInt(Numbers[0]);  // IO
            Radumdrehungen = Integer.parseInt(Numbers[1]);  // IO
            TankVolumen = Integer.parseInt(Numbers[2]);  // IO
            Pumpvorgaenge = Integer.parseInt(Numbers[3]);  // IO
            // Only the exact text "1" counts as true; any other value, including "2", gives false.
            if (Numbers[4].equals("1"))     // IO
            {
                NotBetrieb = true;
            }
            else
            {
                NotBetrieb = false;
            }

            ReedTime = Integer.parseInt(Numbers[5]);  // IO
            if (Numbers[6].equals("1"))     // IO
            {
                ReedKontakt = true;
            }
            else
            {
                ReedKontakt = false;
            }

            LedTime = Integer.parseInt(Numbers[7]);  // IO
            Radumfang = Integer.parseInt(Numbers[8]);  // IO
            AbstandOelVorgaenge = Integer.parseInt(Numbers[9]);  // IO

            Version = Numbers[10];
            Processor = Numbers[11];

            // With twelve fields, as in the version 8 default, Reserve keeps whatever value it had
            // before.
            if (Count == 13)
                Reserve = Integer.parseInt(Numbers[12]);  // IO

        }
        catch (Exception ex)
        {
            if (D) Timber.d("++ ParseParameterString 8 failed: " + ex);
            IQVersion = 0;
            return false;
        }

        IQVersion = 8;
        return true;
    }


    /**
     * Index 0 ("IQ") is skipped and indices 1 to 12 are read by position; any fields after index
     * 12 are ignored, which lets ParseParameter11String reuse this method. Failure handling
     * matches the version 8 parser: false, IQVersion 0, and earlier fields left changed.
     */
    private boolean ParseParameter10String(String[] Numbers)
    {
        Integer Count = Numbers.length;

        if (D) Timber.d("++ ParseParameterString: Count=" + Count.toString());

        try
        {
            Version = Numbers[1];

            Impulse = Integer.parseInt(Numbers[2]);  // IO
            ImpulseProOelVorgang = Integer.parseInt(Numbers[3]);  // IO
            TankVolumen = Integer.parseInt(Numbers[4]);  // IO
            Pumpvorgaenge = Integer.parseInt(Numbers[5]);  // IO

            // The mode field is three-way: "9999" is normal operation, "0" sets ZeitBetrieb, and
            // any other value sets NotBetrieb. The default's "1" therefore gives NotBetrieb and is
            // written back as "900".
            if (Numbers[6].equals("9999"))     // IO       IQ_11
            {
                NotBetrieb = false;
                ZeitBetrieb = false;
            }
            else if (Numbers[6].equals("0"))	// ZeitB
            {
                NotBetrieb = false;
                ZeitBetrieb = true;
            }
            else				                    // NotB
            {
                NotBetrieb = true;
                ZeitBetrieb = false;
            }

            ReedTime = Integer.parseInt(Numbers[7]);  // IO
            if (Numbers[8].equals("1"))     // IO
            {
                ReedKontakt = true;
            }
            else
            {
                ReedKontakt = false;
            }

            LedTime = Integer.parseInt(Numbers[9]);  // IO
            Radumfang = Integer.parseInt(Numbers[10]);  // IO
            AbstandOelVorgaenge = Integer.parseInt(Numbers[11]);  // IO
            Radumdrehungen = Integer.parseInt(Numbers[12]);  // IO

        }
        catch (Exception ex)
        {
            if (D) Timber.e("++ ParseParameterString 10 failed: " + ex);
            IQVersion = 0;
            return false;
        }

        IQVersion = 10;
        return true;
    }

    /**
     * If the version 10 parse fails, this returns false with IQVersion already 0. If only the
     * voltage step fails, the version 10 fields stay filled but Spannung drops to 0 and IQVersion
     * to 0.
     */
    private boolean ParseParameter11String(String[] Numbers)
    {
        if (ParseParameter10String(Numbers))
        {
            try
            {
                // Numbers[13] enthält z.B. "Spannung 13.0V"
                String S = Numbers[13].replaceAll("^\\D+", "");
                // Strips leading and then trailing non-digits, so "Spannung 13.0V" becomes "13.0V"
                // and then "13.0"; a string with no digits ends up empty and makes parseDouble
                // throw.
                S = S.replaceAll("\\D+$", "");
                Spannung = Double.parseDouble(S);
            }
            catch (Exception ex)
            {
                if (D) Timber.e("++ ParseParameterString 11 failed: " + ex);
                Spannung = 0.00;
                IQVersion = 0;
                return false;
            }
            IQVersion=11;
            return true;
        }

        return false;
    }

    // erzeugt aus den Werten in OilerParameter einen String
    public String CreateParameterString()
    {
        // IQVersion 0, 10 and 11 all take the IQ layout, and only 1 to 9 produce the bare numeric
        // layout.
        String ParameterString = "";

        if ((IQVersion > 0) && (IQVersion < 10))
        {
            ParameterString += Integer.toString(Impulse) + ";";
            ParameterString += Integer.toString(Radumdrehungen) + ";";
            ParameterString += Integer.toString(TankVolumen) + ";";
            ParameterString += Integer.toString(Pumpvorgaenge) + ";";
            // Encoded as "1" or "0", mirroring how ParseParameter8String reads this flag.
            if (NotBetrieb.equals(true))
                ParameterString += "1;";
            else
                ParameterString += "0;";

            ParameterString += Integer.toString(ReedTime) + ";";
            if (ReedKontakt.equals(true))
                ParameterString += "1;";
            else
                ParameterString += "0;";

            ParameterString += Integer.toString(LedTime) + ";";
            ParameterString += Integer.toString(Radumfang) + ";";
            ParameterString += Integer.toString(AbstandOelVorgaenge) + ";";
            ParameterString += Version + ";";
            ParameterString += Processor + ";";
            // Reserve is always appended, so input parsed from twelve fields comes back as
            // thirteen.
            ParameterString += Reserve;
        }
        else
        {
            // z.B. "IQ;10.0;1;5;10000;2200;1;8;1;2500;2250;1000;553"
            ParameterString = "IQ;";
            // Version is written back verbatim, so a parsed "10.0" stays "10.0" and the prefix
            // dispatch in ParseParameterString still matches it.
            ParameterString += Version + ";";
            ParameterString += Integer.toString(Impulse) + ";";
            ParameterString += Integer.toString(ImpulseProOelVorgang) + ";";
            ParameterString += Integer.toString(TankVolumen) + ";";
            ParameterString += Integer.toString(Pumpvorgaenge) + ";";

            // NotBetrieb takes precedence over ZeitBetrieb; "900" is one of the values the parser
            // reads as NotBetrieb, since it is neither "9999" nor "0".
            if (NotBetrieb.equals(true))                // NotB
                ParameterString += "900;";
            else
            {
                if (ZeitBetrieb.equals(true))	                // ZeitB
                    ParameterString += "0;";
                else
                    ParameterString += "9999;";	                    // IO
            }
            ParameterString += Integer.toString(ReedTime) + ";";

            if (ReedKontakt.equals(true))
                ParameterString += "1;";
            else
                ParameterString += "0;";

            ParameterString += Integer.toString(LedTime) + ";";
            ParameterString += Integer.toString(Radumfang) + ";";
            ParameterString += Integer.toString(AbstandOelVorgaenge) + ";";
            ParameterString += Integer.toString(Radumdrehungen);

            // Double.toString writes 13.0 as "13.0", without the surrounding text.
            // ParseParameter11String still reads it back, because its stripping finds no leading
            // or trailing non-digits.
            if (IQVersion > 10)
            {
                // Spannung
                ParameterString += ";";
                ParameterString += Double.toString(Spannung);
            }
        }

        return ParameterString;
    }

    // Aktualisiert OiLerParameterString mit den aktuellen Werten aus den OilerParameter
    public void UpdateParameterString()
    {
        // Replaces the raw received text, so its original line endings and any voltage label are
        // lost.
        OilerParameterString = CreateParameterString();
    }


    /**
     * Fixed device codes, each ending in a carriage return; the learn-mode code "9\r" is the same
     * text that CommandLoad returns.
     */
    public static String CommandImpulseLearnModePrepare()   { return "21\r"; }
    public static String CommandImpulseLearnMode()          { return "9\r"; }
    public static String CommandEndProgrammingMode()        { return "\r"; }
    public static String CommandImpulseDisplay()            { return "19\r"; }
    public static String CommandTestGrueneCockpitLed()      { return "17\r"; }
    public static String CommandTestGelbeCockpitLed()       { return "16\r"; }
    public static String CommandTestPumpe()                 { return "18\r"; }

    public static String CommandRegenmodus()               { return "13\r"; }
    public static String CommandOffroadmodus()              { return "14\r"; }
    public static String CommandNormalbetrieb()             { return "15\r"; }


    // Programmierung
    public static String CommandProgrammingMode()             { return "1\r"; }

    /**
     * These carry only the decimal field value plus "\r", with no code saying which field the
     * value is for.
     */
    public String CommandSaveImpulse()               { return Integer.toString(Impulse) + "\r"; }
    public String CommandSaveImpulsePerPump()        { return Integer.toString(ImpulseProOelVorgang) + "\r"; }
    public String CommandSaveRadumfang()             { return Integer.toString(Radumfang) + "\r"; }
    public String CommandSaveAbstandOelVorgaenge()   { return Integer.toString(AbstandOelVorgaenge) + "\r"; }

    // errechnet Imp/KM aus AbstandOelVorgaenge und Radumfang
    public String CommandSaveRadumdrehungen()
    {
        // Also overwrites Radumdrehungen, which changes equals and hashCode. Example:
        // AbstandOelVorgaenge 1000 and Radumfang 1880 give 1000 / 1.88 = 531.9, truncated to 531.
        // With Radumfang 0 the double division yields Infinity, which the cast turns into
        // Integer.MAX_VALUE, or NaN and then 0 when AbstandOelVorgaenge is also 0.
        Radumdrehungen = (int) (AbstandOelVorgaenge / (((double) Radumfang) / 1000.0));
        String Command = Integer.toString(Radumdrehungen) + "\r";
        return Command;
    }

    public String CommandSaveLedTime()                      { return Integer.toString(LedTime) + "\r"; }
    public String CommandSaveReedTime()                     { return Integer.toString(ReedTime) + "\r"; }

    public String CommandSaveNotBetrieb()
    {
        String Command;
        // Unlike CreateParameterString, IQVersion 0 falls into the 0/1 branch here.
        if (IQVersion < 10)
        {
            if (NotBetrieb.equals(true))
                Command = "1\r";
            else
                Command = "0\r";
        }
        else
        {
            // Uses the same three-way encoding as CreateParameterString: "900" for NotBetrieb, "0"
            // for ZeitBetrieb, "9999" otherwise.
            if (NotBetrieb.equals(true))
                Command = "900\r";
            else
            {
                if (ZeitBetrieb.equals(true))        // ZeitB
                    Command = "0\r";
                else
                    Command = "9999\r";        // IO
            }
        }
        return Command;
    }

    public String CommandSaveTankVolumen()                  { return Integer.toString(TankVolumen) + "\r"; }

    /**
     * Sends the caller's number unchanged; no field of this object is read.
     */
    public String CommandSavePumpReset(int Pumpe)           { return Integer.toString(Pumpe) + "\r"; }

    public static String CommandSaveAbstandOelVorgaengePrepare()    { return "11\r"; }
    public static String CommandSaveImpulsePrepare()                { return "2\r"; }
    public static String CommandSaveRadumdrehungenPrepare()         { return "3\r"; }
    public static String CommandSaveImpulsePerPumpPrepare()         { return "20\r"; }
    public static String CommandSaveRadumfangPrepare()              { return "10\r"; }
    public static String CommandSaveLedTimePrepare()                { return "4\r"; }
    public static String CommandSaveReedTimePrepare()               { return "5\r"; }
    public static String CommandSaveNotBetriebPrepare()             { return "6\r"; }
    public static String CommandSaveTankVolumenPrepare()            { return "7\r"; }
    public static String CommandSavePumpResetPrepare()              { return "8\r"; }


    public static String CommandLoad()                             { return "9\r"; }


    // Default Parameter je IQ-Version
    public static String DefaultParameterString(int Version)
    {
        // Any version other than 8, 10 or 11 falls back to the version 10 default.
        switch (Version)
        {
            case 8:
                return OilerParameterStringDefault8;
            case 10:
                return OilerParameterStringDefault10;
            case 11:
                return OilerParameterStringDefault11;
        }
        return OilerParameterStringDefault10;
    }


    @Override
    public int hashCode() {
        // Mixes the same twelve fields that equals compares, so objects that compare equal also
        // get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + AbstandOelVorgaenge;
        result = prime * result + Impulse;
        result = prime * result + LedTime;
        result = prime * result + ((NotBetrieb == null) ? 0 : NotBetrieb.hashCode());
        result = prime * result + ((ZeitBetrieb == null) ? 0 : ZeitBetrieb.hashCode());
        result = prime * result + Radumdrehungen;
        result = prime * result + Radumfang;
        result = prime * result + ((ReedKontakt == null) ? 0 : ReedKontakt.hashCode());
        result = prime * result + ReedTime;
        result = prime * result + Reserve;
        result = prime * result + TankVolumen;
        result = prime * result + ImpulseProOelVorgang;

        return result;
    }


    @Override
    public boolean equals(Object obj) {

        // Each check returns at the first difference and logs which field caused it, so the log
        // names at most one mismatch per call.
        if (this == obj)
        {
            if (D) Timber.d("OilerParameter.equals = true (same object)");
            return true;
        }
        if (obj == null)
        {
            if (D) Timber.d("OilerParameter.equals = false (object=null)");
            return false;
        }
        if (!(obj instanceof OilerParameter))
        {
            if (D) Timber.d("OilerParameter.equals = false (not instance)");
            return false;
        }

        OilerParameter other = (OilerParameter) obj;

        if (this.AbstandOelVorgaenge != other.AbstandOelVorgaenge)
        {
            if (D) Timber.d("OilerParameter.equals = false (AbstandOelVorgaenge)" + Integer.toString(this.AbstandOelVorgaenge) + " != " + Integer.toString(other.AbstandOelVorgaenge));
            return false;
        }
        if (this.Impulse != other.Impulse)
        {
            if (D) Timber.d("OilerParameter.equals = false (Impulse)");
            return false;
        }
        if (this.LedTime != other.LedTime)
        {
            if (D) Timber.d("OilerParameter.equals = false (LedTime)");
            return false;
        }
        // Null-aware comparison of the Boolean flags: two nulls count as equal, and a non-null
        // flag is compared with Boolean.equals.
        if (this.NotBetrieb == null)
        {
            if (other.NotBetrieb != null)
            {
                if (D) Timber.d("OilerParameter.equals = false (NotBetrieb 1)");
                return false;
            }
        }
        else
        {
            if (!this.NotBetrieb.equals(other.NotBetrieb))
            {
                if (D) Timber.d("OilerParameter.equals = false (NotBetrieb)");
                return false;
            }
        }
        if (this.ZeitBetrieb == null)
        {
            if (other.ZeitBetrieb != null)
            {
                if (D) Timber.d("OilerParameter.equals = false (ZeitBetrieb 1)");
                return false;
            }
        }
        else
        {
            if (!this.ZeitBetrieb.equals(other.ZeitBetrieb))
            {
                if (D) Timber.d("OilerParameter.equals = false (ZeitBetrieb)");
                return false;
            }
        }
        if (this.Radumdrehungen != other.Radumdrehungen)
        {
            if (D) Timber.d("OilerParameter.equals = false (Radumdrehungen)");
            return false;
        }
        if (this.Radumfang != other.Radumfang)
        {
            if (D) Timber.d("OilerParameter.equals = false (Radumfang)");
            return false;
        }
        if (this.ReedKontakt == null)
        {
            if (other.ReedKontakt != null)
            {
                if (D) Timber.d("OilerParameter.equals = false (ReedKontakt 1)");
                return false;
            }
        }
        else
        {
            if (!this.ReedKontakt.equals(other.ReedKontakt))
            {
                if (D) Timber.d("OilerParameter.equals = false (ReedKontakt)");
                return false;
            }
        }
        if (this.ReedTime != other.ReedTime)
        {
            if (D) Timber.d("OilerParameter.equals = false (ReedTime)");
            return false;
        }
        if (this.Reserve != other.Reserve)
        {
            if (D) Timber.d("OilerParameter.equals = false (Reserve)");
            return false;
        }
        if (this.TankVolumen != other.TankVolumen)
        {
            if (D) Timber.d("OilerParameter.equals = false (TankVolumen)");
            return false;
        }
        if (this.ImpulseProOelVorgang != other.ImpulseProOelVorgang)
        {
            if (D) Timber.d("OilerParameter.equals = false (ImpulseProOelVorgang)");
            return false;
        }
        // Reached only when all twelve compared fields match; Version, Processor, Pumpvorgaenge,
        // Spannung and IQVersion can still differ.
        if (D) Timber.d("OilerParameter.equals = true DONE");
        return true;
    }
}
