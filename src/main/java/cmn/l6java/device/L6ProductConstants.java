/*
 * Groups device IDs into product families, maps IDs to long and short display names and
 * name-length limits, and supplies one shared formatter that turns a patch or bank location into
 * an icon and a prefix. The family tests compare against fixed ID lists, except IsVariaxFamily,
 * which masks the upper 16 bits. The formatter writes into the caller's Info object and resets all
 * three fields first, so one Info can be reused across calls. Its prefix choice depends on the
 * family tests, checked in the order SHARC tone, Vetta, POD2, Variax, Variax Acoustic.
 */
package cmn.l6java.device;

import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.resources.L6CommonResources;

/**
 * Used only through its static members.
 */
public abstract class L6ProductConstants {
	/** Enables bank renaming for Variax devices.
	 */
	public final static boolean ENABLE_VARIAX_BANK_RENAMING = true;

	/*
	 * Device IDs
	 */
	public static final int POD1 		= 	0x00000100;
	public static final int FLEXTONEII 	= 	0x00000200;
	public static final int POD2 		= 	0x00000300;
	public static final int POD2_PRO 	= 	0x00000400;

	public static final int VETTA2 			= 	0x00030000;
	public static final int VETTA2_COMBO 	=	0x00030008;
	public static final int VETTA2_HEAD 	=	0x00030009;

	public static final int PODXT 			=	0x00030002;		// SHARC-based DSPs
	public static final int PODXT_PRO 		=	0x00030005;
	public static final int PODXT_LIVE 		=	0x0003000A;

	public static final int BASSPODXT 		=	0x00030006;
	public static final int BASSPODXT_PRO 	=	0x00030007;
	public static final int BASSPODXT_LIVE 	=	0x0003000B;

	public static final int FLEXTONEIII 	=	0x00030003;
	public static final int HD147 			=	0x00030004;

	public static final int VARIAX_500_700 		= 	0x00070000;
	public static final int VARIAX_ACOUSTIC 	= 	0x00070001;
	public static final int VARIAX_BASS 		= 	0x00070002;
	public static final int VARIAX_300_600 		= 	0x00070004;
	public static final int VARIAX_TYLER 		= 	0x00070005;

	// Guitarport series
	public static final int GUITARPORT1 		=	0x00080000;
	public static final int GUITARPORT2 		=	0x00080001;
	public static final int TONEPORT 			=	0x00080002;
	public static final int TONEPORT2			=	0x00080003;

	/** Test for POD2 family only.
	 */
	public static final boolean IsPOD2(int dev_id) {
		return (dev_id == POD2 || dev_id == POD2_PRO || dev_id == FLEXTONEII);
	}

	/** Test for PODxt family only.
	 */
	public static final boolean IsPODxt(int dev_id) {
		return (dev_id == PODXT || dev_id == PODXT_PRO || dev_id == PODXT_LIVE);
	}

	/** Test for BassPODxt only.
	 */
	public static final boolean IsBassPODxt(int dev_id) {
		return (dev_id == BASSPODXT || dev_id == BASSPODXT_PRO || dev_id == BASSPODXT_LIVE);
	}

	/** Family test for SHARC-based tone products: PODxt, BassPODxt and amped modeler.
	 */
	public static final boolean IsSharcTone(int dev_id) {
		return ((dev_id == PODXT) || (dev_id == PODXT_PRO) || (dev_id == PODXT_LIVE) || (dev_id == FLEXTONEIII) || 
			(dev_id == HD147) || (dev_id == BASSPODXT) || (dev_id == BASSPODXT_PRO) || (dev_id == BASSPODXT_LIVE));
	}


	/** Family test for Vetta products only.
	 */
	public static final boolean IsVetta(int dev_id) {
		return (dev_id == VETTA2 || dev_id == VETTA2_COMBO || dev_id == VETTA2_HEAD);
	}

	/** Family test for Variax products only.
	 */
	public static final boolean IsVariax(int dev_id) {
		// Unlike IsVariaxFamily, this test rejects VARIAX_ACOUSTIC and VARIAX_BASS; the formatter
		// depends on that so the acoustic reaches its own prefix branch.
		return (dev_id == VARIAX_500_700 || dev_id == VARIAX_300_600 || dev_id == VARIAX_TYLER);
	}

	/** Test for Variax acoustic.
	 */
	public static final boolean IsVariaxAcoustic(int dev_id) {
		return (dev_id == VARIAX_ACOUSTIC);
	}

	/** Checks to see if this a Variax device.
	 */
	public static final boolean IsVariaxFamily(int dev_id) {
		// Keeps only the upper 16 bits, so any ID from 0x00070000 to 0x0007FFFF passes; e.g.
		// VARIAX_BASS 0x00070002 masks to 0x00070000 and returns true.
		return (dev_id & 0xFFFF0000) == VARIAX_500_700;
	}

	/** Tests for the TonePort family of products.
	 */
	public static final boolean IsTonePort(int dev_id) {
		return dev_id == TONEPORT || dev_id == TONEPORT2;
	}

	/** Tests for the PODxtish 
	 *  TonePort equivalence only for now.
	 */
	public static final boolean IsPODxtEquivalent(int dev_id) {
		// GUITARPORT2 counts as equivalent here although IsTonePort rejects it.
		return dev_id == TONEPORT || dev_id == TONEPORT2 || dev_id == GUITARPORT2;
	}

	/** Test for PODxt or AmpedModeler.
	 */
	public static final boolean IsSharcToneOrPODxtEquivalent(int dev_id) {
		return L6ProductConstants.IsSharcTone(dev_id) || L6ProductConstants.IsPODxtEquivalent(dev_id);
	}


	/** Tests whether this is an unsupported device for Workbench related to an old version.
	 */
	public static final boolean IsUnsupportedLegacyDevice(int dev_id) {
		// Only POD1 returns true; every other ID, known or not, returns false.
		switch (dev_id) {
			case POD1:
				return true;
		}
		return false;
	}

	public static final String GetNameForID(int dev_id) {
		// Unknown IDs return null; VARIAX_BASS is not listed, so it also returns null, and both
		// TonePort IDs share one name.
		switch (dev_id) {
			case POD1: return "POD 1.x";
			case FLEXTONEII: return "Flextone II";
			case POD2: return "POD 2.0";
			case POD2_PRO: return "POD 2.0 Pro";

			case VETTA2: return "Vetta II";
			case VETTA2_COMBO: return "Vetta II Combo";
			case VETTA2_HEAD: return "Vetta II Head";

			case PODXT: return "PODxt";
			case PODXT_PRO: return "PODxt Pro";
			case PODXT_LIVE: return "PODxt Live";

			case BASSPODXT: return "Bass PODxt";
			case BASSPODXT_PRO: return "Bass PODxt Pro";
			case BASSPODXT_LIVE: return "Bass PODxt Live";

			// Amped modeler devices
			case FLEXTONEIII: return "Flextone III";
			case HD147: return "HD147";

			case VARIAX_500_700: return "Variax 500/700";
			case VARIAX_ACOUSTIC: return "Variax Acoustic";
			case VARIAX_300_600: return "Variax 300/600";
			case VARIAX_TYLER: return "Tyler Variax";

			case GUITARPORT1: return "GuitarPort 1";
			case GUITARPORT2: return "GuitarPort 2";
			case TONEPORT: return "TonePort";
			case TONEPORT2: return "TonePort";
		}
		return null;
	}

	/** Short name for a PortInfo for display in the left-tree of devices.
	 *  This string should NOT begin with an slash "/".
	 */
	public static final String GetShortNameForID(int dev_id) {
		// Covers the same IDs as GetNameForID, so it is also null for unknown IDs and VARIAX_BASS;
		// none of the names has a space.
		switch (dev_id) {
			case POD1: return "POD";
			case FLEXTONEII: return "Flextone2";
			case POD2: return "POD2";
			case POD2_PRO: return "POD2Pro";

			case VETTA2: return "Vetta2";
			case VETTA2_COMBO: return "Vetta2Combo";
			case VETTA2_HEAD: return "Vetta2Head";

			case PODXT: return "PODxt";
			case PODXT_PRO: return "PODxtPro";
			case PODXT_LIVE: return "PODxtLive";

			case BASSPODXT: return "BassPODxt";
			case BASSPODXT_PRO: return "BassPODxtPro";
			case BASSPODXT_LIVE: return "BassPODxtLive";

			case FLEXTONEIII: return "Flextone3";
			case HD147: return "HD147";

			case VARIAX_500_700: return "Variax500_700";
			case VARIAX_ACOUSTIC: return "VariaxAcoustic";
			case VARIAX_300_600: return "Variax300_600";
			case VARIAX_TYLER: return "TylerVariax";

			case GUITARPORT1: return "GuitarPort1";
			case GUITARPORT2: return "GuitarPort2";
			case TONEPORT: return "TonePort";
			case TONEPORT2: return "TonePort";
		}
		return null;
	}

	/** Get the location formatter for all devices.
	 */
	public static L6DeviceLocationFormatter GetLocationFormatter(final int dev_id) {
		// dev_id is ignored; every device gets the same instance, which holds no fields, so
		// sharing it across callers keeps no state between calls.
		return g_formatter;
	}

	/** Get maximum tone-name length for specific device.
	 */
	public static int GetMaxNameCharsForDevice(int dev_id) {
		// Many cases return the same 32 as the default; only the POD2 group with GUITARPORT1 (16)
		// and the Variax group (18) differ.
		switch (dev_id) {
			case FLEXTONEII:
			case POD2:
			case POD2_PRO:
			case GUITARPORT1:
				return 16;

			case VETTA2:
			case VETTA2_COMBO:
			case VETTA2_HEAD:
				return 32;

			case PODXT:
			case PODXT_PRO:
			case PODXT_LIVE:
			case BASSPODXT:
			case BASSPODXT_PRO:
			case BASSPODXT_LIVE:
			case GUITARPORT2:
				return 32;

			case FLEXTONEIII:
			case HD147:
				return 32;

			case VARIAX_500_700:
			case VARIAX_ACOUSTIC:
			case VARIAX_300_600:
			case VARIAX_TYLER:
				return 18;
		}

		// IDs not listed, such as the TonePorts and POD1, get 32 characters.
		return 32;		///< default
	}

	/** Check whether the specific device supports bank-renaming.
	 */
	public static boolean CanRenameDeviceBanks(int dev_id) {
		// True only for the three Variax IDs listed below, and only while
		// ENABLE_VARIAX_BANK_RENAMING is true.
		return (GetMaxBankNameCharsForDevice(dev_id) > 0);
	}

	/** Get the maximum bank-name length for this device.
	 *  Return 0 == bank renaming is not supported.
	 */
	public static int GetMaxBankNameCharsForDevice(int dev_id) {
		switch (dev_id) {
			case VARIAX_500_700:
			case VARIAX_300_600:
			case VARIAX_TYLER:
				// If the flag were false, control falls through to default and returns 0, so
				// renaming is off for these IDs.
				if (ENABLE_VARIAX_BANK_RENAMING) {
					return 18;
				}
			default:
				return 0;	///< unsupported
		}
	}

	////////////////////////////////////////////////////////////////////////////

	private static L6DeviceLocationFormatter g_formatter = new LocationFormatter();
	
	private static class LocationFormatter implements L6DeviceLocationFormatter {
		public boolean GetDeviceLocationFormat(final Info info, int dev_id, L6Patch patch, int section, int location, int flags) {
			// All fields are reset first, so nothing from an earlier call on the same Info
			// survives, e.g. a prefix when this device matches no family.
			info.prefix = null;
			info.bank_subgroup = 0;
			info.icon = null;

			// Only the MODIFIED bit of flags is read, and it only chooses between plain and
			// modified icons.
			boolean modified = (flags & MODIFIED) != 0;

			// Types 1 and 2 select setup icons; any other type gets a tone icon.
			int type = patch.GetType();
			switch (type) {
				case 1: {	// FX setup
						info.icon = modified ? L6CommonResources.SmallFileIcons.MODIFIED_FXSETUP : L6CommonResources.SmallFileIcons.FXSETUP;
					}
					break;
				case 2: {	// amp setup
						info.icon = modified ? L6CommonResources.SmallFileIcons.MODIFIED_AMPSETUP : L6CommonResources.SmallFileIcons.AMPSETUP;
					}
					break;
				default: {
						if (L6ProductConstants.IsVariax(dev_id) && L6CommonResources.SmallFileIcons.VARIAX_TONE_ICONS != null) {
							// Cycles five icons by location, e.g. location 7 uses icon 2; negative
							// locations use icon 0.
							int position = location < 0 ? 0 : location % 5;
							info.icon = modified ? 
								L6CommonResources.SmallFileIcons.MODIFIED_VARIAX_TONE_ICONS[position] : 
								L6CommonResources.SmallFileIcons.VARIAX_TONE_ICONS[position];
						} else {
							info.icon = modified ? L6CommonResources.SmallFileIcons.MODIFIED_TONE : L6CommonResources.SmallFileIcons.TONE;
						}
					}
					break;
			}

			// The family ID sets are disjoint, so at most one branch runs; devices in none of
			// them, such as TonePort or POD1, keep a null prefix but still get an icon.
			if (L6ProductConstants.IsSharcTone(dev_id)) {
				switch (section) {
					///< preset section, format as "1A"
					case 0: {
							// Four letters per group: location 5 gives 'A' + 1 = B and 5 / 4 + 1 =
							// 2, so "2B".
							char ch = (char)('A' + (location % 4));
							int prefix = location / 4 + 1;
							info.prefix = "" + prefix + "" + ch; break;
						}

					///< amp tone section, format as "Amp 3"
					case 1: {
							// Amp locations are shown as given, not shifted by one like FX.
							info.prefix = "Amp " + location; break;
						}

					///< effect tone section, format as FX1, FX2,...
					case 2: {
							// Location 0 becomes FX1.
							info.prefix = "FX" + (location + 1); break;
						}

					default: {
							info.prefix = null;
						}

						break;
				}
			} else if (L6ProductConstants.IsVetta(dev_id)) {
				///< format as "U1A"
				char ch = (char)('A' + (location % 4));
				// Section 0 gives U and any other section gives F; location 6 gives 6 % 4 = 2 (C)
				// and 6 / 4 + 1 = 2, so "U2C".
				int prefix = location / 4 + 1;
				info.prefix = "" + (section == 0 ? "U" : "F") + prefix + "" + ch;
			} else if (L6ProductConstants.IsPOD2(dev_id)) {
				///< format as "1A"
				char ch = (char)('A' + (location % 4));
				int prefix = location / 4 + 1;
				info.prefix = "" + prefix + "" + ch;
			} else if (L6ProductConstants.IsVariax(dev_id)) {
				// Five pickup positions repeat per bank: location 7 gives 7 % 5 = 2, so "M"; a
				// negative location leaves a negative remainder and reaches default, giving null.
				int index = (location % 5);
				switch (index) {
					case 0: info.prefix = "B";
						break;
					case 1: info.prefix = "BM";
						break;
					case 2: info.prefix = "M";
						break;
					case 3: info.prefix = "MN";
						break;
					case 4: info.prefix = "N";
						break;
					default:
						info.prefix = null;
						break;
				}
			} else if (L6ProductConstants.IsVariaxAcoustic(dev_id)) {
				// The location indexes the 16 models directly with no modulo, so anything outside
				// 0 to 15 gives null.
				int index = location;
				switch (index) {
					case 0: info.prefix = "PARLOR";
						break;
					case 1: info.prefix = "TRIPLE O";
						break;
					case 2: info.prefix = "DREAD";
						break;
					case 3: info.prefix = "JUMBO";
						break;
					case 4: info.prefix = "C & W";
						break;
					case 5: info.prefix = "GYPSY";
						break;
					case 6: info.prefix = "JAZZ";
						break;
					case 7: info.prefix = "NYLON";
						break;
					case 8: info.prefix = "FOLK 12";
						break;
					case 9: info.prefix = "BLUES 12";
						break;
					case 10: info.prefix = "RND NECK";
						break;
					case 11: info.prefix = "SQR NECK";
						break;
					case 12: info.prefix = "BANJO";
						break;
					case 13: info.prefix = "MANDOLA";
						break;
					case 14: info.prefix = "SHAMISEN";
						break;
					case 15: info.prefix = "SITAR";
						break;
					default:
						info.prefix = null;
						break;
				}
			}

			// Always returns true, whatever the device, type or section.
			return true;
		}

		public boolean GetDeviceLocationFormat(final Info info, int dev_id, L6PatchBank bank, int section, int location) {
			// Fixed banks get the bank icon, others the folder icon; banks never get a prefix or a
			// subgroup.
			info.icon = bank.IsFixed() ? L6CommonResources.SmallFileIcons.TONE_BANK : L6CommonResources.SmallFileIcons.TONE_FOLDER;
			info.prefix = null;
			info.bank_subgroup = 0;
			return true;
		}
	}
}
