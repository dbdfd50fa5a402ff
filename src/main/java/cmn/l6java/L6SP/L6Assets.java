/*
 * Maps numeric asset ids to display names, with the wording chosen per product, and offers two bit
 * masks that split an id into its high byte and its middle byte. GetAssetName runs a fixed chain
 * of switch tables in this order: a table used only when pdl1_names_only is set, then one of two
 * product tables, a shared effects table with per-product wording, product-gated bass and
 * SharcTone tables, and finally tables keyed by id alone. The first table holding the id wins, so
 * an id listed twice takes its name from the earlier table. Ids that no table knows are looked up
 * in a process-wide extra map set through SetExtraMap, and otherwise come back as a hex
 * placeholder.
 */
package cmn.l6java.L6SP;

import cmn.l6java.core.L6IntHashMap;
import cmn.l6java.device.L6ProductConstants;

/**
 * Every shown method is static, so callers can use the class directly; the singleton only gives
 * callers an object reference to hold.
 */
public class L6Assets extends L6AssetDefs_const
{
    /** the static instance */
    private static L6Assets g_instance = new L6Assets();
    /**
     * Optional fallback names keyed by asset id, shared by all callers in the process. Null, the
     * initial value, means no fallback lookup is done. It is read only at the very end of
     * GetAssetName, so its entries can name ids that no built-in table lists but can never
     * override a built-in name.
     */
    private static L6IntHashMap g_extra_map = null;

    /** get the single instance of this class */
    public static L6Assets GetInstance()
    {
        // No lazy creation or locking is needed here because the instance already exists once the
        // class is loaded.
        return g_instance;
    }
    
    /**
     * Installs or clears the fallback name map used by GetAssetName. Passing null turns the
     * fallback off.
     */
    public static void SetExtraMap(L6IntHashMap map)
    {
        // The reference is kept as given and replaces any earlier map, so later changes made
        // through that same map object also show up in lookups.
        g_extra_map = map;
    }
    
    public static L6IntHashMap GetExtraMap()
    {
        // Returns the currently installed map, or null when none was set or it was cleared.
        return g_extra_map;
    }

    /** return the type of the asset, i.e. cab or effect */
    public static int GetType(int id)
    {
        // Keeps only the top 8 bits and clears the low 24, leaving the result in place rather than
        // shifting it down. For 33685506 (0x02020002) it returns 0x02000000, for 16908289
        // (0x01020001) it returns 0x01000000, and for 131073 (0x00020001) it returns 0. A negative
        // id keeps its sign bit, so -1 (0xFFFFFFFF) gives 0xFF000000.
        return id & ~0xffffff;
    }
    
    /** return the family of the asset */
    public static int GetFamily(int id)
    {
        // Keeps bits 16 to 23 in place and drops both the high byte and the low 16-bit index.
        // 33685506 (0x02020002) and 131073 (0x00020001) both yield 0x020000, so ids with different
        // GetType values can share a family value and callers need both masks to tell them apart.
        // 33554434 (0x02000002) yields 0.
        return id & 0xff0000;
    }
    
    /**
     * Convenience form that never applies the pdl1 name table, so ids listed in that table resolve
     * through the product and shared tables instead.
     */
    public static String GetAssetName(int type, int product_id)
    {
        return GetAssetName(type, product_id, false);
    }
    
    /** return the display name of an asset id for the given product */
    public static String GetAssetName(int type, int product_id, boolean pdl1_names_only)
    {
        // Only these two product ids get the shorter wording in the shared effects table. This
        // flag is an equality test rather than a helper call like the flags below.
        boolean podxtl = (product_id == L6ProductConstants.HD147 || product_id == L6ProductConstants.FLEXTONEIII);
        // These flags decide which product tables and name variants apply. Nothing here forces at
        // most one of them to be true, so when several hold, the order of the if blocks and
        // ternaries below decides which wording is used.
        boolean podxt = L6ProductConstants.IsPODxt(product_id);
        boolean podbass = L6ProductConstants.IsBassPODxt(product_id);
        boolean sharctone = L6ProductConstants.IsSharcTone(product_id);
        boolean vetta = L6ProductConstants.IsVetta(product_id);
        
        // This table is checked before any product test. When the flag is set, its names win over
        // every other table for the ids it lists, whatever product_id is. Ids it does not list
        // continue down the chain exactly as if the flag were false.
        if (pdl1_names_only)
        {
            switch (type)
            {
                // The three ids 0x02060000 to 0x02060002 all map to the same pedal name, and the
                // volume ids below do the same. Without the flag, 33947648 and 33947650 reach the
                // shared table and return "Vetta Wah", while 33947649 is in no later table and
                // ends at the extra map or the unknown placeholder.
                case 33947648:
                    return "Wah Pedal";
                case 33947649:
                    return "Wah Pedal";
                case 33947650:
                    return "Wah Pedal";
                case 34013184:
                    return "Vol Pedal";
                case 34013185:
                    return "Vol Pedal";
                case 34013186:
                    return "Vol Pedal";
                // Ids 0x020B0000 to 0x020B0009 form one run. Gate, Compressor and AIR each appear
                // twice in it, so two ids can show the same label, and a label cannot be mapped
                // back to a unique id.
                case 34275328:
                    return "Gate";
                case 34275329:
                    return "Compressor";
                case 34275330:
                    return "AIR";
                case 34275331:
                    return "Gate";
                case 34275332:
                    return "Compressor";
                case 34275333:
                    return "AIR";
                case 34275334:
                    return "DoubleTracker";
                case 34275335:
                    return "FXLoop";
                case 34275336:
                    return "Floorboard";
                case 34275337:
                    return "Pitch Shift";
                // Of this EQ run, only 34340864 and 34340865 appear again later, in the Vetta
                // table as "Graphic" and "4 Band". With the flag set, the longer names here take
                // precedence even for a Vetta product.
                case 34340864:
                    return "Graphic EQ";
                case 34340865:
                    return "4 Band EQ";
                case 34340866:
                    return "4 Band Post EQ";
                case 34340867:
                    return "6 Band EQ";
                // This id is listed in no other table, so with the flag off it always falls
                // through to the extra map or the placeholder.
                case 1047527424:
                    return "System";
            }
        }
        
        // The podxt and Vetta tables are joined by else-if. If both flags were true, only the
        // podxt names would apply here. A product matching neither skips straight to the shared
        // table.
        if (podxt)
        {
            switch (type)
            {
                // Amp ids start at 131072 (0x00020000) and keep the model index in the low 16
                // bits. The same ids appear with different wording in the Vetta and SharcTone
                // tables, so the label for an amp id depends on which of those blocks the product
                // reaches first.
                case 131072:
                    return "No Amp";
                case 131073:
                    return "Line 6 Clean";
                case 131074:
                    return "CC-L6 Sparkle";
                case 131075:
                    return "CC-L6 Twang";
                case 131076:
                    return "CC-L6 Bayou";
                case 131077:
                    return "Line 6 JTS-45";
                case 131078:
                    return "Line 6 Class A";
                case 131079:
                    return "Line 6 Mood";
                case 131080:
                    return "Spinal Puppet";
                case 131081:
                    return "MS-L6 Throttle";
                case 131082:
                    return "Line 6 Chem X";
                case 131083:
                    return "CC-L6 Purge";
                case 131084:
                    return "Line 6 Insane";
                case 131085:
                    return "MS-L6 Octone";
                // The index jumps from 131085 to 131087. No later table that a podxt product can
                // reach lists 131086, so for such a product that id resolves only through the
                // extra map or the placeholder.
                case 131087:
                    return "Line 6 ACO 2";
                case 131088:
                    return "Zen Master";
                case 131089:
                    return "Small Tweed";
                case 131090:
                    return "Tweed B-Man";
                case 131091:
                    return "Tiny Tweed";
                case 131092:
                    return "Blackface Lux";
                case 131093:
                    return "Double Verb";
                case 131094:
                    return "CC-Mini Double";
                case 131095:
                    return "CC-Gibtone Expo";
                case 131096:
                    return "Two-Tone";
                case 131097:
                    return "Hiway 100";
                case 131098:
                    return "Plexi 45";
                case 131099:
                    return "Plexi Lead 100";
                case 131100:
                    return "CC-Brit Bass";
                case 131101:
                    return "Plexi Jump Lead";
                case 131102:
                    return "Plexi Variac";
                case 131103:
                    return "CC-Brit Major";
                case 131104:
                    return "Brit J-800";
                case 131105:
                    return "Brit JM Pre";
                case 131106:
                    return "Match Chief";
                case 131107:
                    return "Match D-30";
                case 131108:
                    return "Treadplate Dual";
                case 131109:
                    return "MS-Diamondplate";
                case 131110:
                    return "Cali Crunch";
                case 131111:
                    return "Jazz Clean";
                case 131112:
                    return "CC-Silver Twelve";
                case 131113:
                    return "Solo 100";
                case 131114:
                    return "Super O";
                case 131115:
                    return "CC-Super O Thunder";
                case 131116:
                    return "Class A-15";
                case 131117:
                    return "Class A-30 TB";
                case 131118:
                    return "Tube Preamp";
                case 131119:
                    return "MS-Bomber Uber";
                case 131120:
                    return "CC-Bomber X-TC";
                case 131121:
                    return "MS-Angel P-Ball";
                case 131122:
                    return "Variax Acoustic";
                case 131123:
                    return "CC-L6 Super Cln";
                case 131124:
                    return "CC-L6 SuperSpark";
                case 131125:
                    return "MS-L6 Sparkle Cln";
                case 131126:
                    return "CC-L6 Crunch";
                case 131127:
                    return "MS-L6 Smash";
                case 131128:
                    return "MS-L6 Fuzz";
                case 131129:
                    return "MS-L6 Chunk Chunk";
                case 131130:
                    return "MS-L6 Big Bottom";
                case 131131:
                    return "Line 6 Treadplate";
                case 131132:
                    return "Line 6 Lunatic";
                case 131133:
                    return "Line 6 Agro";
                case 131134:
                    return "MS-Connor 50";
                case 131135:
                    return "CC-Deity Crunch";
                case 131136:
                    return "MS-Deity Lead";
                case 131137:
                    return "MS-Deity's Son";
                case 131138:
                    return "CC-Blackface Vibro";
                case 131139:
                    return "CC-Double Show";
                case 131140:
                    return "CC-Silverface Bass";
                case 131141:
                    return "MS-Brit Silver";
                case 131142:
                    return "MS-Brit J-900 Cln";
                case 131143:
                    return "MS-Brit J-900 Dst";
                case 131144:
                    return "MS-Brit J-2000";
                case 131145:
                    return "MS-Criminal";
                case 131146:
                    return "Citrus D-30";
                case 131147:
                    return "L6 Modern Hi Gain";
                case 131148:
                    return "L6 Boutique #1";
                case 131149:
                    return "Class A-30 Fawn";
                case 131150:
                    return "Brit Gain 18";
                case 131151:
                    return "Brit J-2000 #2";

                // From here on, this table repeats effect ids that the shared table below also
                // names, often with an "FX-" prefix. Because this switch runs first, a podxt
                // product always sees these labels, and the shared table's per-product ternaries
                // never apply to ids listed here.
                case 33554434:
                    return "Blue Comp";
                case 33554435:
                    return "FX-Blue Comp Treb";
                case 33554436:
                    return "Red Comp";
                case 33554437:
                    return "Vetta Comp";
                case 33554438:
                    return "FX-Vetta Juice";
                case 33554439:
                    return "Auto Swell";
                    
                // This delay run covers 0x02020002 to 0x0202000F and stops one short of the shared
                // table's range, so 33685520 still resolves for podxt through the shared table as
                // "Ducking Delay".
                case 33685506:
                    return "Analog Delay";
                case 33685507:
                    return "Analog w/Mod";
                case 33685508:
                    return "Tube Echo";
                case 33685509:
                    return "Multi-Head";
                case 33685510:
                    return "Sweep Echo";
                case 33685511:
                    return "Digital Delay";
                case 33685512:
                    return "Stereo Delay";
                case 33685513:
                    return "Ping Pong";
                case 33685514:
                    return "Reverse";
                case 33685515:
                    return "FX-Tape Echo";
                case 33685516:
                    return "FX-Echo Platter";
                case 33685517:
                    return "FX-Low Rez";
                case 33685518:
                    return "FX-Phaze Eko";
                case 33685519:
                    return "FX-Bubble Echo";
                    
                // This run skips 33751055, 33751056 and 33751062. For a podxt product the first
                // two then resolve in the legacy table as "Chorus 2" and "Flanger 2", and 33751062
                // resolves in the shared table.
                case 33751044:
                    return "Sine Chorus";
                case 33751045:
                    return "Analog Chorus";
                case 33751046:
                    return "Line 6 Flanger";
                case 33751047:
                    return "Jet Flanger";
                case 33751048:
                    return "Phaser";
                case 33751049:
                    return "U-Vibe";
                case 33751050:
                    return "Opto Trem";
                case 33751051:
                    return "Bias Trem";
                case 33751052:
                    return "RotaryDrum+Horn";
                case 33751053:
                    return "Rotary Drum";
                case 33751054:
                    return "Auto Pan";
                    
                case 33751057:
                    return "FX-Lumpy Phase";
                case 33751058:
                    return "FX-Square Chorus";
                case 33751059:
                    return "FX-Expo Flange";
                case 33751060:
                    return "FX-Random Chorus";
                case 33751061:
                    return "FX-Analog Square";
                case 33751063:
                    return "FX-POD Purple X";
                case 33751064:
                    return "FX-Random S/H";
                case 33751065:
                    return "FX-Tape Eater";
                case 33751066:
                    return "FX-Hi-Talk";
                case 33751067:
                    return "FX-Sweeper";
                case 33751068:
                    return "FX-Warble-Matic";
                case 33751070:
                    return "FX-Expo Chorus";
                case 33751071:
                    return "FX-Square Flange";
                    
                // Distortion ids 0x02050000 to 0x02050007. The shared table continues with
                // 33882120 and 33882121, and podxt products pick those up from there.
                case 33882112:
                    return "Facial Fuzz";
                case 33882113:
                    return "FX-Tube Drive";
                case 33882114:
                    return "Fuzz Pi";
                case 33882115:
                    return "Screamer";
                case 33882116:
                    return "Octave Fuzz";
                case 33882117:
                    return "Classic Dist";
                case 33882118:
                    return "FX-Killer Z";
                case 33882119:
                    return "FX-Boost + EQ";
                    
                // Ids 0x020A0000 to 0x020A000C. 34209805 and 34209806 exist only in the shared
                // table. Reverb ids (0x0204xxxx) are absent from this table entirely, so podxt
                // products always get the shared reverb names.
                case 34209792:
                    return "Auto Wah";
                case 34209793:
                    return "FX-Synth Lead";
                case 34209794:
                    return "FX-Synth String";
                case 34209795:
                    return "FX-Synth Analog";
                case 34209796:
                    return "FX-Synth FX";
                case 34209797:
                    return "FX-Buzz Wave";
                case 34209798:
                    return "FX-Rez Synth";
                case 34209799:
                    return "FX-Saturn 5 Ring M";
                case 34209800:
                    return "FX-Double Bass";
                case 34209801:
                    return "FX-Synth Harmony";
                case 34209802:
                    return "FX-Dingo-Tron";
                case 34209803:
                    return "FX-Clean Sweep";
                case 34209804:
                    return "FX-Seismik Synth";
            }
        }
        else if (vetta)
        {
            // Reached only when podxt is false. Unlike the podxt table, this one names 131086. It
            // holds just two non-amp ids, so every other effect id for a product on this branch
            // comes from the shared table, where some entries test vetta directly.
            switch (type)
            {
                // Same amp id range as the podxt table, but with longer, year-prefixed labels. For
                // instance, 131093 reads "'65 Fn Black Double" here and "Double Verb" in the podxt
                // table.
                case 131072:
                    return "Bypass (no amp)";
                case 131073:
                    return "Line 6 Clean";
                case 131074:
                    return "Line 6 Sparkle";
                case 131075:
                    return "Line 6 Twang";
                case 131076:
                    return "Line 6 Bayou";
                case 131077:
                    return "Line 6 JTS-45";
                case 131078:
                    return "Line 6 Class A";
                case 131079:
                    return "Line 6 Mood";
                case 131080:
                    return "Line 6 Spinal Puppet";
                case 131081:
                    return "Line 6 Throttle";
                case 131082:
                    return "Line 6 Chemical X";
                case 131083:
                    return "Line 6 Purge";
                case 131084:
                    return "Line 6 Insane";
                case 131085:
                    return "Line 6 Octone";
                case 131086:
                    return "Piezacoustic 1";
                case 131087:
                    return "Piezacoustic 2";
                case 131088:
                    return "'01 Zen Master";
                case 131089:
                    return "'53 Fn Small Tweed";
                case 131090:
                    return "'58 Fn Tweed B-Man";
                case 131091:
                    return "'61 Fn Tiny Tweed";
                case 131092:
                    return "'64 Fn Black Lux";
                case 131093:
                    return "'65 Fn Black Double";
                case 131094:
                    return "'96 Fn Mini Double";
                case 131095:
                    return "'60 Gibtone Explorer";
                case 131096:
                    return "'60 G-Brand Two-Tone";
                case 131097:
                    return "'73 Hiway 100 Custom";
                case 131098:
                    return "'65 Brit Plexi J-45";
                case 131099:
                    return "'68 Brit Plexi Lead 100";
                case 131100:
                    return "'68 Brit Plexi Bass 100";
                case 131101:
                    return "'68 Brit Plexi Jump Lead";
                case 131102:
                    return "'68 Brit Plexi Variac";
                case 131103:
                    return "'69 Brit Plexi Lead 200";
                case 131104:
                    return "'87 Brit Gain J-800";
                case 131105:
                    return "'96 Brit Gain JM Pre";
                case 131106:
                    return "'96 Match Chief";
                case 131107:
                    return "'93 Match D-30";
                case 131108:
                    return "'01 California Treadplate";
                case 131109:
                    return "'01 California Diamondplate";
                case 131110:
                    return "'85 California Crunch";
                case 131111:
                    return "'87 Jazz Clean 120";
                case 131112:
                    return "'67 Wishbook Silver 12";
                case 131113:
                    return "'93 Hi Gain Solo 100";
                case 131114:
                    return "'63 Super O Pawnshop";
                case 131115:
                    return "'62 Super O Thunder";
                case 131116:
                    return "'61 Class A C-15";
                case 131117:
                    return "'67 Class A C-30 TB";
                case 131118:
                    return "Tube Preamp";
                case 131119:
                    return "'02 Bomber Uber";
                case 131120:
                    return "'02 Bomber X-TC";
                case 131121:
                    return "'02 Angel P-Ball";
                case 131122:
                    return "Variax Acoustic";
                case 131123:
                    return "Line 6 Super Clean";
                case 131124:
                    return "Line 6 Super Sparkle";
                case 131125:
                    return "Line 6 Sparkle Clean";
                case 131126:
                    return "Line 6 Crunch";
                case 131127:
                    return "Line 6 Smash";
                case 131128:
                    return "Line 6 Fuzz";
                case 131129:
                    return "Line 6 Chunk-Chunk";
                case 131130:
                    return "Line 6 Big Bottom";
                case 131131:
                    return "Line 6 Treadplate";
                case 131132:
                    return "Line 6 Lunatic";
                case 131133:
                    return "Line 6 Agro";
                case 131134:
                    return "'03 Connor 50";
                case 131135:
                    return "'03 Deity Crunch";
                case 131136:
                    return "'03 Deity Lead";
                case 131137:
                    return "'03 Deity's Son";
                case 131138:
                    return "'63 Fn Black Vib Verb";
                case 131139:
                    return "'67 Fn Black Dual Show";
                case 131140:
                    return "'72 Fn Silver Bass Head";
                case 131141:
                    return "'87 Brit Gain Silver J";
                case 131142:
                    return "'92 Brit Gain J-900 Clean";
                case 131143:
                    return "'92 Brit Gain J-900 Dist";
                case 131144:
                    return "'03 Brit Gain J-2000";
                case 131145:
                    return "'02 Missippi Criminal";
                case 131146:
                    return "'05 Citrus D-30";
                case 131147:
                    return "Line 6 Modern Hi Gn";
                case 131148:
                    return "Line 6 Boutique #1";
                case 131149:
                    return "'63 Class A-30 Fawn";
                case 131150:
                    return "'05 Brit Gain 18";
                case 131151:
                    return "'03 Brit Gain J-2000 #2";
                    
                // Without pdl1_names_only these give the short EQ names. With the flag, the pdl1
                // table has already returned "Graphic EQ" or "4 Band EQ" before this point.
                case 34340864:
                    return "Graphic";
                case 34340865:
                    return "4 Band";
            }
        }

        // Used by every product whose earlier table had no entry for the id. In the nested
        // ternaries below, the first true flag wins. For example, a product with both podxtl and
        // podbass set would get the podxtl label wherever both are tested.
        switch (type)
        {    
            // Compressors occupy 0x02000002 to 0x02000007. The neighbouring ids 0x02000000,
            // 0x02000001 and 0x02000008 are named in the legacy table further down, so this family
            // is split across two switches.
            case 33554434:
                return "Blue Comp";
            case 33554435:
                return "Blue Comp Treb";
            case 33554436:
                return "Red Comp";
            case 33554437:
                return "Vetta Comp";
            case 33554438:
                return "Vetta Juice";
            case 33554439:
                return "Auto Swell";
                
            // Worked example: for id 33685506, a bass POD product gets "Analog Delay", and any
            // other product reaching this line gets "Analog". A podxt product never gets here for
            // this id because its own table has already returned "Analog Delay".
            case 33685506:
                return podbass ? "Analog Delay" : "Analog";
            case 33685507:
                // podxtl products get shorter names for several delays and modulations. Here
                // 33685507 gives "Analog" for HD147 or FLEXTONEIII and "Analog w/Mod" otherwise,
                // so "Analog" can name two different ids depending on the product.
                return podxtl ? "Analog" : "Analog w/Mod";
            case 33685508:
                return "Tube Echo";
            case 33685509:
                // For podxtl this id reads "Tape Echo", the same label that 33685515 carries for
                // every product that reaches the shared table.
                return podxtl ? "Tape Echo" : "Multi-Head";
            case 33685510:
                return "Sweep Echo";
            case 33685511:
                return podxtl ? "Digital" : "Digital Delay";
            case 33685512:
                return "Stereo Delay";
            case 33685513:
                return "Ping Pong";
            case 33685514:
                return "Reverse Delay";
            case 33685515:
                return "Tape Echo";
            case 33685516:
                return "Echo Platter";
            case 33685517:
                return "Low Rez";
            case 33685518:
                return "Phaze Eko";
            case 33685519:
                return "Bubble Echo";
            // No product table lists this id, so "Ducking Delay" is its only name across all
            // products.
            case 33685520:
                return "Ducking Delay";
                
            // The podxtl variant drops the "Sine" qualifier. Every other product reaching this
            // case gets the full label.
            case 33751044:
                return podxtl ? "Chorus" : "Sine Chorus";
            case 33751045:
                return "Analog Chorus";
            case 33751046:
                return podbass ? "Deluxe Flange" : vetta ? "Stereo Flange" : "Line 6 Flanger";
            case 33751047:
                return podxtl ? "Flanger" : "Jet Flanger";
            case 33751048:
                return "Phaser";
            case 33751049:
                return "U-Vibe";
            case 33751050:
                return podxtl ? "Tremolo" : "Opto Trem";
            case 33751051:
                return "Bias Trem";
            case 33751052:
                // Three outcomes, checked in order: podxtl first gives "Rotary", then podbass
                // gives "Rotary Drum", and otherwise the result is "Drum+Horn". For a bass POD
                // product this label matches the one 33751053 always returns.
                return podxtl ? "Rotary" : podbass ? "Rotary Drum" : "Drum+Horn";
            case 33751053:
                return "Rotary Drum";
            case 33751054:
                return "Auto Pan";
                
            // 33751055 and 33751056 are skipped here and named in the legacy table. The run
            // resumes at 0x02030011.
            case 33751057:
                return "Lumpy Phase";
            case 33751058:
                return "Square Chorus";
            case 33751059:
                return "Expo Flange";
            case 33751060:
                return "Random Chorus";
            case 33751061:
                return "Analog Square";
            // No product table lists this id, so podbass is the only flag that changes its label.
            case 33751062:
                return podbass ? "Deluxe Chorus" : "Stereo Chorus";
            case 33751063:
                return "POD Purple X";
            case 33751064:
                return "Random S&H";
            case 33751065:
                return "Tape Eater";
            case 33751066:
                return "Hi-Talk";
            case 33751067:
                // Only bass POD products see the rotor wording. Every other product reaching this
                // case gets the sweeper name.
                return podbass ? "Line 6 Rotor" : "Line 6 Sweeper";
            case 33751068:
                return "Warble-Matic";
            case 33751070:
                return "Expo Chorus";
            case 33751071:
                return "Square Flange";
                
            // Reverbs 0x02040002 to 0x0204001B are named only in this table and read the same for
            // every product. 0x02040000 and 0x02040001 fall through to the legacy table as "Room"
            // and "Spring".
            case 33816578:
                return "Lux Spring";
            case 33816579:
                return "Std Spring";
            case 33816580:
                return "King Spring";
            case 33816581:
                return "Small Room";
            case 33816582:
                return "Tiled Room";
            case 33816583:
                return "Brite Room";
            case 33816584:
                return "Dark Hall";
            case 33816585:
                return "Medium Hall";
            case 33816586:
                return "Large Hall";
            case 33816587:
                return "Rich Chamber";
            case 33816588:
                return "Chamber";
            case 33816589:
                return "Cavernous";
            case 33816590:
                return "Slap Plate";
            case 33816591:
                return "Vintage Plate";
            case 33816592:
                return "Large Plate";
            case 33816593:
                return "Large Room";
            case 33816594:
                return "Studio 6";
            case 33816595:
                return "Memphis Plate";
            case 33816596:
                return "Foil Plate";
            case 33816597:
                return "Blue Plate";
            case 33816598:
                return "Bingo Hall";
            case 33816599:
                return "Concert Hall";
            case 33816600:
                return "War Memorial";
            case 33816601:
                return "Hangar 18";
            case 33816602:
                return "Propellerverb";
            case 33816603:
                return "Radioverb";
                
            // podxt products see their own wording for these first eight ids. For example,
            // 33882118 reads "FX-Killer Z" in the podxt table and "MT Zone" here.
            case 33882112:
                return "Facial Fuzz";
            case 33882113:
                return "Tube Drive";
            case 33882114:
                return "Fuzz Pi";
            case 33882115:
                return "Screamer";
            case 33882116:
                return "Octave Fuzz";
            case 33882117:
                return "Classic Dist";
            case 33882118:
                return "MT Zone";
            case 33882119:
                return "L6 Boost + EQ";
            case 33882120:
                return "Bass Overdrive";
            case 33882121:
                return "Bronze Master";
                
            // 0x02060001 is missing from this run, so without pdl1_names_only that id has no
            // built-in name. 0x02060000 and 0x02060002 share the label "Vetta Wah".
            case 33947648:
                return "Vetta Wah";
            case 33947650:
                return "Vetta Wah";
            case 33947651:
                return "Fassel";
            case 33947652:
                return "Weeper";
            case 33947653:
                return "Chrome";
            case 33947654:
                return "Chrome Custom";
            case 33947655:
                return "Throaty";
            case 33947656:
                return "Conductor";
            case 33947657:
                return "Colorful";
            case 33947658:
                return "Custom";
                
            case 34209792:
                return "Auto Wah";
            case 34209793:
                return "Synth Lead";
            case 34209794:
                return "Synth String";
            case 34209795:
                return "Synth Analog";
            case 34209796:
                return "Synth FX";
            case 34209797:
                return "Buzz Wave";
            case 34209798:
                return "Rez Synth";
            case 34209799:
                return "Saturn 5 Ring Mod";
            case 34209800:
                // With podbass set this returns the same label as 34209805, so a bass POD product
                // shows "Sub Octaves" for two different ids.
                return podbass ? "Sub Octaves" : "Double Bass";
            case 34209801:
                return "Synth Harmony";
            case 34209802:
                return "Dingo-Tron";
            case 34209803:
                return "Sparkle Sweep";
            case 34209804:
                return "Seismik Synth";
            // 34209805 and 34209806 appear only in this table, so every product, podxt included,
            // gets these names.
            case 34209805:
                return "Sub Octaves";
            case 34209806:
                return "Bender";
        }

        // Names bass amp ids 0x00030000 to 0x0003001C and bass cabinet ids 0x01030000 to
        // 0x01030016 for bass POD products. The same ids carry a "BX-" prefix in the SharcTone
        // table below. Because this block comes first, a product passing both tests sees the
        // unprefixed names.
        if (L6ProductConstants.IsBassPODxt(product_id))
        {
            switch (type)
            {
                // amps
                case 196608:
                    // GetFamily separates these ids from the other amp run: 196608 yields 0x030000
                    // while 131072 yields 0x020000, even though GetType is 0 for both.
                    return "Bypass";
                case 196609:
                    return "Tube Preamp";
                case 196610:
                    return "L6 Classic Jazz";
                case 196611:
                    return "L6 Brit Invader";
                case 196612:
                    return "L6 Super Thor";
                case 196613:
                    return "L6 Frankenstein";
                case 196614:
                    return "L6 Ebony Lux";
                case 196615:
                    return "L6 Doppleganger";
                case 196616:
                    return "L6 Sub Dub";
                case 196617:
                    return "Amp 360";
                case 196618:
                    return "Jaguar";
                case 196619:
                    return "Alchemist";
                case 196620:
                    return "Rock Classic";
                case 196621:
                    return "Flip Top";
                case 196622:
                    return "Adam and Eve";
                case 196623:
                    return "Tweed B-Man";
                case 196624:
                    return "Silverface Bass";
                case 196625:
                    return "Double Show";
                case 196626:
                    return "Eighties";
                case 196627:
                    return "Hiway 100";
                case 196628:
                    return "Hiway 200";
                case 196629:
                    return "British Major";
                case 196630:
                    return "British Bass";
                case 196631:
                    return "California";
                case 196632:
                    return "Jazz Tone";
                case 196633:
                    return "Stadium";
                case 196634:
                    return "Studio Tone";
                case 196635:
                    return "Motor City";
                case 196636:
                    return "Brit Class A100";
                    
                // cabinets
                case 16973824:
                    // Cabinet ids in this block have GetType 0x01000000 and GetFamily 0x030000, so
                    // they never collide with the 0x0102xxxx cabinet ids in the general cabinet
                    // table.
                    return "No Cabinet";
                case 16973825:
                    return "1x12 Boutique";
                case 16973826:
                    return "1x12 Motor City";
                case 16973827:
                    return "1x15 Flip Top";
                case 16973828:
                    return "1x15 Jazz Tone";
                case 16973829:
                    return "1x18 Session";
                case 16973830:
                    return "1x18 Amp 360";
                case 16973831:
                    return "1x18 California";
                case 16973832:
                    return "1x18+12 Stadium";
                case 16973833:
                    return "2x10 Modern UK";
                case 16973834:
                    return "2x15 Doubleshow";
                case 16973835:
                    return "2x15 California";
                case 16973836:
                    return "2x15 Class A";
                case 16973837:
                    return "4x10 Line 6";
                case 16973838:
                    return "4x10 Tweed";
                case 16973839:
                    return "4x10 Adam Eve";
                case 16973840:
                    return "4x10 Silvercone";
                case 16973841:
                    return "4x10 Session";
                case 16973842:
                    return "4x12 Hiway";
                case 16973843:
                    return "4x12 Green 20's";
                case 16973844:
                    return "4x12 Green 25's";
                case 16973845:
                    return "4x15 Big Boy";
                case 16973846:
                    return "8x10 Classic";
            }
        }
        
        // Also entered when product_id is -1, so that value selects this combined list of amps
        // plus "BX-" bass amps and cabinets. Any amp id already named by a podxt or Vetta table
        // has returned before this point.
        if (L6ProductConstants.IsSharcTone(product_id) || product_id == -1)
        {
            switch (type)
            {
                // amps
                case 131072:
                    // This amp list stops at 131145 and, like the podxt table, has no 131086. A
                    // product that reaches only this amp table therefore gets no built-in name for
                    // 131086 or for 131146 to 131151.
                    return "No Amp";
                case 131073:
                    return "Line 6 Clean";
                case 131074:
                    return "Line 6 Sparkle";
                case 131075:
                    return "Line 6 Twang";
                case 131076:
                    return "Line 6 Bayou";
                case 131077:
                    return "Line 6 JTS-45";
                case 131078:
                    return "Line 6 Class A";
                case 131079:
                    return "Line 6 Mood";
                case 131080:
                    return "Spinal Puppet";
                case 131081:
                    return "Line 6 Throttle";
                case 131082:
                    return "Line 6 Chem X";
                case 131083:
                    return "Line 6 Purge";
                case 131084:
                    return "Line 6 Insane";
                case 131085:
                    return "Line 6 Octone";
                case 131087:
                    return "Line 6 ACO 2";
                case 131088:
                    return "Zen Master";
                case 131089:
                    return "Small Tweed";
                case 131090:
                    return "Tweed B-Man";
                case 131091:
                    return "Tiny Tweed";
                case 131092:
                    return "Blackface Lux";
                case 131093:
                    return "Double Verb";
                case 131094:
                    return "Mini Double";
                case 131095:
                    return "Gib Explorer";
                case 131096:
                    return "Two-Tone";
                case 131097:
                    return "Hiway 100";
                case 131098:
                    return "Plexi 45";
                case 131099:
                    return "Plexi Lead 100";
                case 131100:
                    return "Plexi Bass 100";
                case 131101:
                    return "Plexi Jump Lead";
                case 131102:
                    return "Plexi Variac";
                case 131103:
                    return "British Major";
                case 131104:
                    return "Brit J-800";
                case 131105:
                    return "Brit JM Pre";
                case 131106:
                    return "Match Chief";
                case 131107:
                    return "Match D-30";
                case 131108:
                    return "Treadplate Dual";
                case 131109:
                    return "Diamondplate";
                case 131110:
                    return "Cali Crunch";
                case 131111:
                    return "Jazz Clean";
                case 131112:
                    return "Wishbook Silver 12";
                case 131113:
                    return "Solo 100";
                case 131114:
                    return "Super O";
                case 131115:
                    return "Super O Thunder";
                case 131116:
                    return "Class A-15";
                case 131117:
                    return "Class A-30 TB";
                case 131118:
                    return "Tube Preamp";
                case 131119:
                    return "Bomber Uber";
                case 131120:
                    return "Bomber X-TC";
                case 131121:
                    return "Angel P-Ball";
                case 131122:
                    return "Variax Acoustic";
                case 131123:
                    return "Line 6 Super Clean";
                case 131124:
                    return "Line 6 Super Sparkle";
                case 131125:
                    return "Line 6 Sparkle Clean";
                case 131126:
                    return "Line 6 Crunch";
                case 131127:
                    return "Line 6 Smash";
                case 131128:
                    return "Line 6 Fuzz";
                case 131129:
                    return "Line 6 Chunk-Chunk";
                case 131130:
                    return "Line 6 Big Bottom";
                case 131131:
                    return "Line 6 Treadplate";
                case 131132:
                    return "Line 6 Lunatic";
                case 131133:
                    return "Line 6 Agro";
                case 131134:
                    return "Connor 50";
                case 131135:
                    return "Deity Crunch";
                case 131136:
                    return "Deity Lead";
                case 131137:
                    return "Deity's Son";
                case 131138:
                    return "Tweed Vibro";
                case 131139:
                    return "Double Show";
                case 131140:
                    return "Silverface Bass";
                case 131141:
                    return "Brit Silver";
                case 131142:
                    return "J-900 Clean";
                case 131143:
                    return "J-900 Dist";
                case 131144:
                    return "Brit J-2000";
                case 131145:
                    return "Criminal";

                // bass amps
                case 196608:
                    // The "BX-" prefix sets these bass amp labels apart in a list that also holds
                    // the other amps, since both sets sit under GetType 0.
                    return "BX-Bypass";
                case 196609:
                    return "BX-Tube Preamp";
                case 196610:
                    return "BX-L6 Classic Jazz";
                case 196611:
                    return "BX-L6 Brit Invader";
                case 196612:
                    return "BX-L6 Super Thor";
                case 196613:
                    return "BX-L6 Frankenstein";
                case 196614:
                    return "BX-L6 Ebony Lux";
                case 196615:
                    return "BX-L6 Doppleganger";
                case 196616:
                    return "BX-L6 Sub Dub";
                case 196617:
                    return "BX-Amp 360";
                case 196618:
                    return "BX-Jaguar";
                case 196619:
                    return "BX-Alchemist";
                case 196620:
                    return "BX-Rock Classic";
                case 196621:
                    return "BX-Flip Top";
                case 196622:
                    return "BX-Adam and Eve";
                case 196623:
                    return "BX-Tweed B-Man";
                case 196624:
                    return "BX-Silverface Bass";
                case 196625:
                    return "BX-Double Show";
                case 196626:
                    return "BX-Eighties";
                case 196627:
                    return "BX-Hiway 100";
                case 196628:
                    return "BX-Hiway 200";
                case 196629:
                    return "BX-British Major";
                case 196630:
                    return "BX-British Bass";
                case 196631:
                    return "BX-California";
                case 196632:
                    return "BX-Jazz Tone";
                case 196633:
                    return "BX-Stadium";
                case 196634:
                    return "BX-Studio Tone";
                case 196635:
                    return "BX-Motor City";
                case 196636:
                    return "BX-Brit Class A100";
                    
                // bass cabinets
                case 16973824:
                    // The bass cabinets carry the prefix here as well. For a bass POD product, the
                    // unprefixed names in the block above were already returned.
                    return "BX-No Cabinet";
                case 16973825:
                    return "BX-1x12 Boutique";
                case 16973826:
                    return "BX-1x12 Motor City";
                case 16973827:
                    return "BX-1x15 Flip Top";
                case 16973828:
                    return "BX-1x15 Jazz Tone";
                case 16973829:
                    return "BX-1x18 Session";
                case 16973830:
                    return "BX-1x18 Amp 360";
                case 16973831:
                    return "BX-1x18 California";
                case 16973832:
                    return "BX-1x18+12 Stadium";
                case 16973833:
                    return "BX-2x10 Modern UK";
                case 16973834:
                    return "BX-2x15 Doubleshow";
                case 16973835:
                    return "BX-2x15 California";
                case 16973836:
                    return "BX-2x15 Class A";
                case 16973837:
                    return "BX-4x10 Line 6";
                case 16973838:
                    return "BX-4x10 Tweed";
                case 16973839:
                    return "BX-4x10 Adam Eve";
                case 16973840:
                    return "BX-4x10 Silvercone";
                case 16973841:
                    return "BX-4x10 Session";
                case 16973842:
                    return "BX-4x12 Hiway";
                case 16973843:
                    return "BX-4x12 Green 20's";
                case 16973844:
                    return "BX-4x12 Green 25's";
                case 16973845:
                    return "BX-4x15 Big Boy";
                case 16973846:
                    return "BX-8x10 Classic";
            }
        }
        
        // cabinets
        switch (type)
        {
            // Cabinet ids 0x01020000 to 0x0102001F are named here for every product, independent
            // of product_id.
            case 16908288:
                return "No Cab";
            case 16908289:
                return "1x6 Super O";
            case 16908290:
                return "1x8 Tweed";
            case 16908291:
                return "1x10 Gibtone";
            case 16908292:
                return "1x10 G-Brand";
            case 16908293:
                return "1x12 Line 6";
            case 16908294:
                return "1x12 Tweed";
            case 16908295:
                return "1x12 Blackface";
            case 16908296:
                return "1x12 Class A";
            case 16908297:
                return "2x2 Mini T";
            case 16908298:
                return "2x12 Line 6";
            case 16908299:
                return "2x12 Blackface";
            case 16908300:
                return "2x12 Match";
            case 16908301:
                return "2x12 Jazz";
            case 16908302:
                return "2x12 Class A";
            case 16908303:
                return "4x10 Line 6";
            case 16908304:
                return "4x10 Tweed";
            case 16908305:
                return "4x12 Line 6";
            case 16908306:
                return "4x12 Green 20's";
            case 16908307:
                return "4x12 Green 25's";
            case 16908308:
                return "4x12 Brit T75";
            case 16908309:
                return "4x12 Brit V30's";
            case 16908310:
                return "4x12 Treadplate";
            case 16908311:
                return "1x12 California";
            case 16908312:
                return "1x15 Thunder";
            case 16908313:
                return "2x12 Zen Master";
            case 16908314:
                return "2x12 Wishbook";
            case 16908315:
                return "4x12 Hiway";
            case 16908316:
                return "4x12 Higain Solo";
            case 16908317:
                return "2x10 Vibro";
            case 16908318:
                return "4x12 X-Load";
            case 16908319:
                return "4x12 Big Bottom";
        }
        
        // amps, cabinets and effects of older products
        switch (type)
        {
            // This table and the ones after it apply to every product. Amp indices 0 to 31 have
            // both GetType and GetFamily equal to 0, so they cannot clash with the 0x0002xxxx or
            // 0x0003xxxx amp ids.
            case 0:
                return "Tube Preamp";
            case 1:
                return "POD Clean";
            case 2:
                return "POD Crunch";
            case 3:
                return "POD Drive";
            case 4:
                return "POD Layer";
            case 5:
                return "Small Tweed";
            case 6:
                return "Tweed Blues";
            case 7:
                return "Black Panel";
            case 8:
                return "Modern Class A";
            case 9:
                return "Brit Class A";
            case 10:
                return "Brit Blues";
            case 11:
                return "Brit Classic";
            case 12:
                return "Brit Hi Gain";
            case 13:
                return "Treadplate";
            case 14:
                return "Modern Hi Gain";
            case 15:
                return "Fuzz Box";
            case 16:
                return "Jazz Clean";
            case 17:
                return "Boutique 1";
            case 18:
                return "Boutique 2";
            case 19:
                return "Brit Class A 2";
            case 20:
                return "Brit Class A 3";
            case 21:
                return "Small Tweed 2";
            case 22:
                return "Black Panel 2";
            case 23:
                return "Boutique 3";
            case 24:
                return "Cali Crunch 1";
            case 25:
                return "Cali Crunch 2";
            case 26:
                return "Treadplate 2";
            case 27:
                return "Modern Hi Gain 2";
            case 28:
                return "Line 6 Twang";
            case 29:
                return "Line 6 Crunch";
            case 30:
                return "Line 6 Blues";
            case 31:
                return "Line 6 Insane";
                
            // These cabinets use family 0 (0x01000000 to 0x0100000F), separate from the 0x0102 and
            // 0x0103 cabinet families above.
            case 16777216:
                return "1x8 Tweed Champ";
            case 16777217:
                return "1x12 Tweed Deluxe";
            case 16777218:
                return "1x12 AC-15";
            case 16777219:
                return "1x12 Blackface Deluxe";
            case 16777220:
                return "1x12 Line 6";
            case 16777221:
                return "2x12 Blackface Twin";
            case 16777222:
                return "2x12 AC-30";
            case 16777223:
                return "2x12 Chieftain";
            case 16777224:
                return "2x12 Line 6";
            case 16777225:
                return "4x10 Bassman";
            case 16777226:
                return "4x10 Line 6";
            case 16777227:
                return "4x12 Vintage 30s";
            case 16777228:
                return "4x12 Stock 70s";
            case 16777229:
                return "4x12 Greenbacks";
            case 16777230:
                return "4x12 Line 6";
            case 16777231:
                return "No Cabinet";
                
            // The effect ids here are the ones the shared table skips, such as 0x02000000,
            // 0x02020000 and 0x02030000. The two tables list no id in common.
            case 33554432:
                return "Compressor";
            case 33554433:
                return "NoiseGate";
            case 33554440:
                return "Auto Swell";
            case 33685504:
                return "Delay";
            case 33685505:
                return "PingPong";
            case 33751040:
                return "Chorus 1";
            case 33751041:
                return "Flanger 1";
            case 33751042:
                return "Rotary";
            case 33751043:
                return "Tremolo";
            case 33751055:
                return "Chorus 2";
            case 33751056:
                return "Flanger 2";
            case 33816576:
                return "Room";
            case 33816577:
                return "Spring";
            // 2147483647 is Integer.MAX_VALUE. Its GetType is 0x7F000000 and its GetFamily is
            // 0xFF0000, outside every other range used here, and it always reads "Bypass".
            case 2147483647:
                return "Bypass";
        }
        
        // acoustic models
        switch (type)
        {
            // Ids 0x04100000 to 0x0410000F, all with GetType 0x04000000, are named here regardless
            // of product.
            case 68157440:
                return "Parlor";
            case 68157441:
                return "Triple O";
            case 68157442:
                return "Dread";
            case 68157443:
                return "Jumbo";
            case 68157444:
                return "C & W";
            case 68157445:
                return "Gypsy";
            case 68157446:
                return "Jazz";
            case 68157447:
                return "Nylon";
            case 68157448:
                return "Folk 12";
            case 68157449:
                return "Blues 12";
            case 68157450:
                return "Rnd Neck";
            case 68157451:
                return "Sqr Neck";
            case 68157452:
                return "Banjo";
            case 68157453:
                return "Mandola";
            case 68157454:
                return "Shamisen";
            case 68157455:
                return "Sitar";
        }
        
        // The extra map is consulted only after every built-in table misses, so it extends the
        // built-in names but cannot override them. With no map installed, this step is skipped.
        if (g_extra_map != null)
        {
            // The lookup uses the full id as its key, not GetType or GetFamily, so an entry must
            // match the id exactly.
            Object o = g_extra_map.Get(type);
            // A present entry is shown through its toString, so any object works as long as its
            // string form is the wanted label. A null result falls through to the placeholder.
            if (o != null)
                return o.toString();
        }
        
        // Worked example: id 33947649 with pdl1_names_only false and no map entry returns "Unknown
        // model (ID = 0x2060001)". Integer.toHexString drops leading zeros and prints negative ids
        // in two's complement, so -1 becomes 0xffffffff.
        return "Unknown model (ID = 0x"+Integer.toHexString(type)+")";
    }
}
