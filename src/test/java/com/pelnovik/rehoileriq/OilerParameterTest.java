/*
 * Checks OilerParameter's text format for IQ versions 8, 10 and 11: parsing into fields, writing
 * back the identical string, the fixed command codes and the value commands, each ending in a
 * carriage return. Every successful case goes through parse(), which fails unless
 * ParseParameterString returns true and detects the expected IQVersion. Failure cases build
 * OilerParameter directly and expect false with IQVersion reset to 0.
 */
package com.pelnovik.rehoileriq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelnovik.rehoileriq.OilerParameter.*;
import static org.junit.Assert.*;

/** Parameter strings (OilerParameter uses Timber, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class OilerParameterTest {

    @Test
    public void parsesDefaultsWritesThemBackAndBuildsCommands() {
        OilerParameter v8 = parse(OilerParameterStringDefault8, 8);
        assertEquals(4248, v8.Radumdrehungen);
        assertEquals("ATmega168,200", v8.Processor);
        OilerParameter v10 = parse(OilerParameterStringDefault10, 10);
        assertEquals(528, v10.Radumdrehungen);
        assertTrue(v10.NotBetrieb);
        OilerParameter v11 = parse(OilerParameterStringDefault11, 11);
        assertEquals(13.0, v11.Spannung, 0);
        // Each default must survive a write and a re-parse: the parsed object equals the original
        // and writes the same string again.
        for (OilerParameter p : new OilerParameter[] {v8, v10, v11}) {
            String written = p.CreateParameterString();
            OilerParameter back = parse(written, p.IQVersion);
            assertEquals(p, back);
            assertEquals(written, back.CreateParameterString());
        }
        assertEquals("IQ;11.0;1;5;10000;2095;900;8;1;2500;1880;1000;528;13.0", v11.CreateParameterString());

        String commands = CommandImpulseLearnModePrepare() + CommandImpulseLearnMode() + CommandEndProgrammingMode()
                + CommandImpulseDisplay() + CommandTestGrueneCockpitLed() + CommandTestGelbeCockpitLed()
                + CommandTestPumpe() + CommandRegenmodus() + CommandOffroadmodus() + CommandNormalbetrieb()
                + CommandProgrammingMode() + CommandSaveAbstandOelVorgaengePrepare() + CommandSaveImpulsePrepare()
                + CommandSaveRadumdrehungenPrepare() + CommandSaveImpulsePerPumpPrepare() + CommandSaveRadumfangPrepare()
                + CommandSaveLedTimePrepare() + CommandSaveReedTimePrepare() + CommandSaveNotBetriebPrepare()
                + CommandSaveTankVolumenPrepare() + CommandSavePumpResetPrepare() + CommandLoad();
        // One code per command, in call order. CommandEndProgrammingMode gives an empty line, so
        // "9\r\r" is CommandImpulseLearnMode followed by it, and CommandLoad is the final 9.
        assertEquals("21\r9\r\r19\r17\r16\r18\r13\r14\r15\r1\r11\r2\r3\r20\r10\r4\r5\r6\r7\r8\r9\r", commands);
        String values = v10.CommandSaveImpulse() + v10.CommandSaveImpulsePerPump() + v10.CommandSaveRadumfang()
                + v10.CommandSaveAbstandOelVorgaenge() + v10.CommandSaveLedTime() + v10.CommandSaveReedTime()
                + v10.CommandSaveTankVolumen() + v10.CommandSavePumpReset(0);
        // Value commands send the v10 default fields as plain numbers: Impulse 1,
        // ImpulseProOelVorgang 5, Radumfang 1880, AbstandOelVorgaenge 1000, LedTime 2500, ReedTime
        // 8 and TankVolumen 10000, then the reset count passed in.
        assertEquals("1\r5\r1880\r1000\r2500\r8\r10000\r0\r", values);
    }

    @Test
    public void eachLayoutReadsAndWritesItsFieldsAtTheirPositions() {
        // Every field has its own value, so a swapped position changes the result.
        String v8 = "11;12;13;14;0;15;1;16;17;18;8.05;CPU;19";
        OilerParameter p = parse(v8, 8);
        assertArrayEquals(new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19}, new int[] {p.Impulse, p.Radumdrehungen,
                p.TankVolumen, p.Pumpvorgaenge, p.ReedTime, p.LedTime, p.Radumfang, p.AbstandOelVorgaenge, p.Reserve});
        // In the version 8 layout the 0 at index 4 is NotBetrieb and the 1 at index 6 turns
        // ReedKontakt on.
        assertEquals("8.05/CPU/true", p.Version + "/" + p.Processor + "/" + p.ReedKontakt);
        assertEquals(v8, p.CreateParameterString());

        String v10 = "IQ;10.2;21;22;23;24;9999;25;0;26;27;28;29";
        p = parse(v10, 10);
        assertArrayEquals(new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29}, new int[] {p.Impulse, p.ImpulseProOelVorgang,
                p.TankVolumen, p.Pumpvorgaenge, p.ReedTime, p.LedTime, p.Radumfang, p.AbstandOelVorgaenge, p.Radumdrehungen});
        // In the version 10 layout index 6 holds the mode code, here 9999, and the 0 at index 8
        // sets ReedKontakt false.
        assertEquals("10.2/false", p.Version + "/" + p.ReedKontakt);
        assertEquals(v10, p.CreateParameterString());

        String v11 = "IQ;11.3;21;22;23;24;9999;25;0;26;27;28;29;12.5";
        // The voltage field may carry text around the number; only 12.5 is written back.
        p = parse(v11.replace("12.5", "Spannung 12.5V"), 11);
        assertEquals(29, p.Radumdrehungen);
        assertEquals(12.5, p.Spannung, 0);
        assertEquals(v11, p.CreateParameterString());
    }

    @Test
    public void aFailedParseReturnsFalseAndMarksVersionZero() {
        // A non-number in a version 8 field, a version 10 string with only five fields, and a
        // version 11 voltage with no number.
        for (String bad : new String[] {"1;x;1000;252;0;8;1;750;1880;8000;8.01;ATmega168",
                "IQ;10.0;1;5;10000", "IQ;11.0;1;5;10000;2095;1;8;1;2500;1880;1000;528;no voltage"}) {
            OilerParameter p = new OilerParameter();
            assertFalse(bad, p.ParseParameterString(bad));
            assertEquals(bad, 0, p.IQVersion);
        }
    }

    @Test
    public void modeCodesAreReadAndWrittenBothWays() {
        String[] codes = {"9999", "0", "900"};
        String[] flags = {"false/false", "false/true", "true/false"};
        for (int i = 0; i < codes.length; i++) {
            // The mode code sits at index 6: 9999 sets neither flag, 0 sets ZeitBetrieb and 900
            // sets NotBetrieb. CommandSaveNotBetrieb sends the same code.
            OilerParameter p = parse("IQ;10.0;1;5;10000;2095;" + codes[i] + ";8;1;2500;1880;1000;528", 10);
            assertEquals(flags[i], p.NotBetrieb + "/" + p.ZeitBetrieb);
            assertEquals(codes[i], p.CreateParameterString().split(";")[6]);
            assertEquals(codes[i] + "\r", p.CommandSaveNotBetrieb());
        }
        OilerParameter both = parse(OilerParameterStringDefault10, 10);
        both.ZeitBetrieb = true;                         // NotBetrieb wins
        assertEquals("900", both.CreateParameterString().split(";")[6]);
        assertEquals("900\r", both.CommandSaveNotBetrieb());

        // Version 8 keeps NotBetrieb as 0 or 1 at index 4, not as a mode code.
        OilerParameter v8 = parse(OilerParameterStringDefault8, 8);
        assertFalse(v8.NotBetrieb);
        assertEquals("0\r", v8.CommandSaveNotBetrieb());
        v8.NotBetrieb = true;
        assertEquals("1", v8.CreateParameterString().split(";")[4]);
        assertEquals("1\r", v8.CommandSaveNotBetrieb());
        assertTrue(parse(v8.CreateParameterString(), 8).NotBetrieb);
    }

    @Test
    public void saveRadumdrehungenDerivesWheelTurnsPerOilingDistance() {
        OilerParameter p = parse(OilerParameterStringDefault10, 10);   // 1000 m, 1880 mm
        assertEquals("531\r", p.CommandSaveRadumdrehungen());          // 531.9 truncated
        assertEquals(531, p.Radumdrehungen);
        // The derived count is also stored in Radumdrehungen, so the next written string carries
        // it as its last field.
        assertTrue(p.CreateParameterString().endsWith(";531"));
    }

    @Test
    public void otherVersionsGetTheVersion10Defaults() {
        // Versions with no default of their own get the version 10 string; this includes 0, the
        // version a failed parse leaves.
        assertEquals(OilerParameterStringDefault8, DefaultParameterString(8));
        assertEquals(OilerParameterStringDefault11, DefaultParameterString(11));
        assertEquals(OilerParameterStringDefault10, DefaultParameterString(9));
        assertEquals(OilerParameterStringDefault10, DefaultParameterString(0));
    }

    private static OilerParameter parse(String s, int version) {
        OilerParameter p = new OilerParameter();
        assertTrue(s, p.ParseParameterString(s));
        assertEquals(version, p.IQVersion);
        return p;
    }
}
