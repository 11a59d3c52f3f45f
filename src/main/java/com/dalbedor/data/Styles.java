/*
 * Keeps a fixed catalogue of playback styles, filled once by the static initializer and then only
 * read. Each entry is stored twice: its name goes into an ordered list, which getNames uses to
 * keep registration order, and the Style object goes into a map for lookup by name. getStyle falls
 * back to the style named by defaultStyle when a name is unknown, so a song loaded with an
 * unrecognized style name still gets a style. The field initializers come before the static block
 * in the source, so both collections exist before add is first called.
 */
package com.dalbedor.data;

import java.util.ArrayList;
import java.util.HashMap;

public final class Styles {
	
	/**
	 * Registration order, which a HashMap alone would not keep.
	 */
	private static ArrayList<String> names = new ArrayList<String>();
	
	/**
	 * Looked up by exact display name, accents and case included.
	 */
	private static HashMap<String, Style> styles = new HashMap<String, Style>();
	
	/**
	 * Must match a registered name, or getDefaultStyle and the getStyle fallback return null.
	 */
	private static String defaultStyle = "Dramatica";
	
	/**
	 * Returns a fresh array copy, so callers cannot change the catalogue through it.
	 */
	public static String[] getNames() {
		return names.toArray( new String[ names.size() ] );
	}
	
	/**
	 * A duplicate name would appear twice in names while the map keeps only the later Style.
	 */
	private static void add(String name, String group, String time, String asset) {
		names.add( name );
		styles.put(name, new Style(name, group, time, asset));
	}
	
	/**
	 * Never returns null while the default name is registered.
	 */
	public static Style getStyle(String name) {
		Style style = styles.get(name);
		if (style == null) {
			style = getDefaultStyle();
		}
		return style;
	}
	
	public static String getDefaultStyleName() {
		return defaultStyle;
	}
	
	public static Style getDefaultStyle() {
		// Map lookup of the default name; "Dramatica" is registered first below, so this resolves.
		return styles.get(defaultStyle);
	}
	
	static {
		//                name                 group        time      asset (file-name)
		// ------------------------ -------------  -------------- -------------------
		Styles.add("Dramatica",						"Piano", "4/4", "dramatica.json");
		// Each entry gives a name, an instrument group ("Piano", "Guitar", "Keyboard" or "Synth"),
		// a time signature string and the asset file name; the order here is the order getNames
		// returns.
		Styles.add("Hammered",						"Piano", "4/4", "hammered.json");
		Styles.add("Doctored",						"Piano", "4/4", "doctored.json");
		Styles.add("Chicago",						"Piano", "4/4", "chicago.json");
		Styles.add("Strident",						"Piano", "4/4", "strident.json");
		Styles.add("Staged",						"Piano", "4/4", "staged.json");
		Styles.add("Bossatron",						"Piano", "4/4", "bossatron.json");
		Styles.add("Swingatron",					"Piano", "4/4", "swing.json");
		Styles.add("Tripletouch",					"Piano", "4/4", "tripletouch.json");
		Styles.add("Tempered",						"Piano", "4/4", "tempered.json");
		Styles.add("Plaino",						"Piano", "4/4", "plaino.json");
		// Time signatures are plain strings; most entries use "4/4" and a few use "3/4" or "5/4".
		Styles.add("Third",							"Piano", "3/4", "third.json");
		Styles.add("Simple",						"Piano", "4/4", "simple-piano.json");
		Styles.add("Serialized",					"Piano", "4/4", "serialized.json");
		Styles.add("Cinematique",					"Piano", "4/4", "cinematique.json");
		Styles.add("Carpal Tunnel",					"Piano", "4/4", "carpal-tunnel.json");
		Styles.add("Spanner",						"Piano", "4/4", "spanner.json");
		Styles.add("Pentagonia",					"Piano", "5/4", "pentagonia.json");
		// Guitar-group entries start here, following the piano ones.
		Styles.add("Pluckocaster",					"Guitar","4/4", "pluckocaster.json");
		Styles.add("Kubiac",						"Guitar","4/4", "kubiac.json");
		Styles.add("Stringstabber",					"Guitar","4/4", "stringstabber.json");
		Styles.add("Lectre",						"Guitar","4/4", "lectre.json");
		Styles.add("Plectrum",						"Guitar","4/4", "plectrum.json");
		Styles.add("Governor", 						"Guitar","4/4", "governor.json");
		Styles.add("Steelstrummer", 				"Guitar","4/4", "steel-strummer.json");
		Styles.add("Triplepicker",					"Guitar","3/4", "triplepicker.json");
		Styles.add("On Rails",						"Guitar","4/4", "on-rails.json");
		Styles.add("Balladica",						"Guitar","4/4", "balladica.json");
		Styles.add("Cooper",						"Guitar","4/4", "cooper.json");
		Styles.add("Romani",						"Guitar","4/4", "romani.json");
		Styles.add("Carambola",						"Guitar","4/4", "carambola.json");
		Styles.add("Ripe",							"Guitar","4/4", "ripe.json");
		Styles.add("Chopper",						"Guitar","4/4", "chopper.json");
		Styles.add("Strumocaster",					"Guitar","4/4", "strumocaster.json");
		Styles.add("Twangly",						"Guitar","4/4", "twangly.json");
		Styles.add("Simple Electric",				"Guitar","4/4", "simple-electric-guitar.json");
		Styles.add("Simple Acoustic",				"Guitar","4/4", "simple-acoustic-guitar.json");
		Styles.add("Bassic",						"Guitar","4/4", "bassic.json");
		Styles.add("Morna",							"Guitar","4/4", "morna.json");
		Styles.add("Syrtos",						"Guitar","4/4", "syrtos.json");
		// Keyboard-group entries start here.
		Styles.add("Walker",						"Keyboard","4/4", "walker.json");
		Styles.add("Rhododendron",					"Keyboard","4/4", "rhododendron.json");
		Styles.add("Nightly",						"Keyboard","4/4", "nightly.json");
		Styles.add("Melmac",						"Keyboard","4/4", "melmac.json");
		Styles.add("Quasielectro",					"Keyboard","4/4", "quasielectro.json");
		Styles.add("That 70's Organ",				"Keyboard","4/4", "that-70's-organ.json");
		Styles.add("Mel\u00e9e Island",				"Keyboard","4/4", "melee-island.json");
		Styles.add("The Horror",					"Keyboard","4/4", "the-horror.json");
		Styles.add("Souffl\u00e9",					"Keyboard","4/4", "shuffle.json");
		Styles.add("Langley",						"Keyboard","4/4", "langley.json");
		Styles.add("Barbeque",						"Keyboard","4/4", "barbeque.json");
		Styles.add("Simple Rhodes",					"Keyboard","4/4", "simple-keyboard.json");
		Styles.add("Simple Organ",					"Keyboard","4/4", "simple-organ.json");
		Styles.add("Simple Mallet",					"Keyboard","4/4", "simple-mallet.json");
		// Synth-group entries start here and run to the end of the catalogue.
		Styles.add("Multipass",						"Synth","4/4", "multipass.json");
		Styles.add("Dialbot",						"Synth","4/4", "dialbot.json");
		Styles.add("Iceman",						"Synth","4/4", "iceman.json");
		Styles.add("Electrostrings",				"Synth","4/4", "electrostrings.json");
		Styles.add("Enigmatic",						"Synth","4/4", "enigmatic.json");
		Styles.add("Return",						"Synth","4/4", "return.json");
		Styles.add("Arp up",						"Synth","4/4", "arp-up.json");
		Styles.add("Arp down",						"Synth","4/4", "arp-down.json");
		Styles.add("Arp up/down",					"Synth","4/4", "arp-up-down.json");
		Styles.add("Simple Synth",					"Synth","4/4", "simple-synth.json");
		Styles.add("Krypton Choir",					"Synth","4/4", "krypton-choir.json");
	}
}
