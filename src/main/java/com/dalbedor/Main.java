/*
 * Hosts the chord editor: it builds a screen with a section navigator at the top, a scrolling
 * table of chord rows in the middle and playback controls at the bottom, and keeps that table in
 * step with the loaded Song. Edits made through the dialogs change the song's progression, mark
 * the generated MIDI file out of date, and restart or preview playback through EASManager.
 * Playback regenerates the file only when the isDirty flag is set; otherwise it seeks and resumes.
 * Events from the player arrive through processEvent and are passed to the UI thread to move the
 * highlighted row or switch sections. onPause saves the song as JSON in the preferences, and
 * onCreate restores it.
 */
package com.dalbedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordParser;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.data.DalbedorException;
import com.dalbedor.data.CopyPasteManager;
import com.dalbedor.data.DBManager;
import com.dalbedor.data.Section;
import com.dalbedor.data.Song;
import com.dalbedor.data.SongSerializer;
import com.dalbedor.data.Style;
import com.dalbedor.data.Styles;
import com.dalbedor.gui.ChordRow;
import com.dalbedor.gui.ChordTable;
import com.dalbedor.gui.buttons.ControlButton;
import com.dalbedor.gui.buttons.SettingsButton;
import com.dalbedor.gui.dialogs.CustomTempoDialog;
import com.dalbedor.gui.dialogs.DurationDialog;
import com.dalbedor.gui.dialogs.ExportDialog;
import com.dalbedor.gui.dialogs.FileDialog;
import com.dalbedor.gui.dialogs.RandomizeDialog;
import com.dalbedor.gui.dialogs.RootDialog;
import com.dalbedor.gui.dialogs.SaveDialog;
import com.dalbedor.gui.dialogs.SectionDialog;
import com.dalbedor.gui.dialogs.StyleDialog;
import com.dalbedor.gui.dialogs.TableDialog;
import com.dalbedor.gui.dialogs.TempoDialog;
import com.dalbedor.gui.dialogs.TransposeDialog;
import com.dalbedor.gui.dialogs.TypeDialog;
import com.dalbedor.midi.EASManager;
import com.dalbedor.midi.MidiGenerator;
import com.dalbedor.midi.Progression;
import com.dalbedor.midi.random.SongRandomizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This is the main entry point for the MIDI player application.
 * 
 */
public class Main extends Activity {

	/**
	 * Dimensions
	 */
	public static float SCALE;
	
	/**
	 * Paths to external files
	 */
	public static String EXTERNAL_PATH;
	/**
	 * Each of these is set by setConfigurationVariables through getExternalPath, so each one sits
	 * in the dalbedor folder on external storage. Code that reads them must run after onCreate.
	 */
	public static String SMF_PATH;
	public static String WAV_PATH;
	public static String JSON_PATH;
	public static String DB_PATH;
	
	/**
	 * Context menu constants
	 */
	private static final int CONTEXT_COPY_START = Menu.FIRST;
	/**
	 * These ids are consecutive from Menu.FIRST, so they cannot collide with one another, and
	 * onContextItemSelected tells them apart by these values.
	 */
	private static final int CONTEXT_COPY_END = Menu.FIRST + 1;
	private static final int CONTEXT_PASTE = Menu.FIRST + 2;
	
	/**
	 * Menu dialog options
	 */
	public static final int DIALOG_ROOT = 0;
	/**
	 * These ids also serve as options-menu item ids, which lets onOptionsItemSelected pass a menu
	 * item's id straight to showDialog.
	 */
	public static final int DIALOG_TYPE = 1;
	public static final int DIALOG_DURATION = 2;
	public static final int DIALOG_TRANSPOSE = 3;
	public static final int DIALOG_SAVE = 4;
	public static final int DIALOG_LOAD = 5;
	public static final int DIALOG_HELP = 6;
	public static final int DIALOG_STYLE = 7;
	public static final int DIALOG_TEMPO = 8;
	public static final int DIALOG_RANDOMIZE = 9;
	public static final int DIALOG_EXPORT = 10;
	public static final int DIALOG_CUSTOM_TEMPO = 11;
	public static final int DIALOG_SECTION = 12;
	public static final int DIALOG_NEW = 13;
	public static final int DIALOG_BACKUP = 14;
	public static final int DIALOG_RESTORE = 15;
	
	public static final int DIALOG_NULL = 99;
	
	/**
	 * References to global components
	 */
	private DBManager dbManager;
	/**
	 * Created once in onCreate. easManager and dbManager are released in onDestroy; onPause also
	 * checks easManager for null, because onCreate can fail before it is assigned.
	 */
	private EASManager easManager;
	private MidiGenerator midiGenerator;
	private CopyPasteManager copyPasteManager;
	
	/**
	 * SCREEN_WIDTH is filled in by createMainView and LINE_WIDTH by setConfigurationVariables;
	 * both read the display at the time they run.
	 */
	public static int SCREEN_WIDTH;
	public static int LINE_WIDTH;
	public static int SCROLL_PADDING;
	
	/**
	 * Stores a reference to the loaded song
	 */
	private Song song;
	
	/**
	 * Various control components
	 */
	private ControlButton play;
	/**
	 * Each button gets its listener in createControls; play later switches between playListener
	 * and pauseListener to act as a toggle.
	 */
	private ControlButton add;
	private ControlButton remove;
	private ControlButton menu;
	
	/**
	 * Chord row table and a reference to the vertically scrolling parent
	 */
	private ChordTable chordTable;
	/**
	 * The ScrollView that wraps chordTable, so a progression longer than the screen can scroll.
	 */
	private ScrollView scroll;
	
	/**
	 * Used for remembering the chord the user last edited.
	 * This is so that it can be used by the modal dialogs.
	 */
	private int lastEditChordIndex = 0;
	
	/**
	 * Used to remember which section the last edited chord was in.
	 */
	private int lastEditSectionIndex = 0;
	
	/**
	 * Settings top bar components
	 */
	private SettingsButton settings;
	/**
	 * settings shows the style name and tempo and opens the style or tempo dialog; btnSection
	 * shows the current section name and opens the section dialog.
	 */
	private SettingsButton btnSection;
	
	/**
	 * Reference to the android preferences object for this application.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Time offset of the chord that playback was last started from.
	 */
	private int timeOffset = 0;
	
	/**
	 * Used to track which style settings the user opened most recently.
	 * Used for creating new dialogs through switchStyleSelector().
	 */
	private int currentStyleSelector = DIALOG_STYLE;
	
	/**
	 * Starts true so that the first play always writes a MIDI file before playback begins.
	 */
	private boolean isDirty = true;
	/**
	 * True while the MIDI file holds only the single-chord preview made by createMIDI(true);
	 * onChordUpdated and onLongClick check it so they don't treat a preview as full-song playback.
	 */
	private boolean isPreviewing = false;
	
	/**
	 * Written by processEvent and read by the runnables below; if several events arrive before a
	 * runnable runs, only the latest index is used.
	 */
	private int nextRowIndex;
	private int nextSectionIndex;
	
	/**
	 * Posted through runOnUiThread, so the table's highlight changes on the UI thread whichever
	 * thread delivered the event.
	 */
	private Runnable nextRow = new Runnable(){
		@Override
		public void run() {
			chordTable.setPlayRow(nextRowIndex);
		}
	};
	
	/**
	 * Switches the displayed progression to the section the player has reached. The check above
	 * stops the table from being rebuilt when the user has already moved there through
	 * gotoSection.
	 */
	private Runnable nextSection = new Runnable(){
		@Override
		public void run() {
			// ignore the event when the section is already active
			if(nextSectionIndex == song.getSectionIndex()){
				System.out.println("skipping next section");
				return;
			}
			
			song.gotoSection(nextSectionIndex);
			chordTable.setProgression(song.getProgression());
			updateSectionName();
		}
	};
	
	/**
	 * Steps back one section and wraps around: with three sections, pressing back at index 0 goes
	 * to index 2. Passing true to gotoSection makes playback, if running, jump to the start of the
	 * new section.
	 */
	private OnClickListener onSectionBack = new OnClickListener(){
		@Override
		public void onClick(View v) {
			int sectionCount = song.getSectionCount();
			
			// no section to go to
			if(sectionCount == 1) return;
			
			if(song.hasPreviousSection()){
				gotoSection(song.getSectionIndex() - 1, true);
			} else {
				gotoSection(sectionCount - 1, true);
			}
		}
		
	};
	
	/**
	 * Mirror of onSectionBack: with three sections, pressing forward at index 2 wraps to index 0.
	 */
	private OnClickListener onSectionForward = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// no section to go to
			if(song.getSectionCount() == 1) return;
			
			if(song.hasNextSection()){
				gotoSection(song.getSectionIndex() + 1, true);
			} else {
				gotoSection(0, true);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: paths must exist before installUpdates deletes files, prefs and
		// dbManager before getLastActiveSong, and the view (chordTable, settings, btnSection)
		// before onSongLoaded writes into it.
		super.onCreate(savedInstanceState);
		
		// Apply various windows flags that we want
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		window.setFormat(PixelFormat.RGBA_8888);
    
		// Any failure is only printed, so the activity can stay up with only some of its fields
		// set.
		try {
			setConfigurationVariables();
			
			// initialize preferences
			prefs = getPreferences(MODE_WORLD_READABLE);
			if(updateRequired()) installUpdates();
			
			// create main database
			dbManager = new DBManager(this);
			
	    	// create eas manager and midi generator
	    	easManager = new EASManager(this);
			midiGenerator = new MidiGenerator();
			copyPasteManager = new CopyPasteManager();
			
	    	// restore last played song or load default song
	    	song = getLastActiveSong();
			
			// create main gui
			setContentView(createMainView());
	    	
			// prepares components related to the active song
			onSongLoaded();
			
			// check if user wants to import something, and do so
			checkForFileImport();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the display density and external storage root before anything builds a path or scales
	 * a pixel.
	 */
	private void setConfigurationVariables(){
		
		SCALE = getResources().getDisplayMetrics().density;
		
		// find paths to various external directories
		EXTERNAL_PATH= Environment.getExternalStorageDirectory().toString();
		SMF_PATH = getExternalPath("out.mid");
		WAV_PATH = getExternalPath("out.wav");
		JSON_PATH = getExternalPath("out.json");
		// The backup file name is fixed, so each exportDB overwrites the previous backup.
		DB_PATH = getExternalPath("dalbedor-backup.json");
		
		// line width in pixels
		LINE_WIDTH = (int)Math.ceil(SCALE);	
	}
	
	/**
	 * Builds the three-part vertical layout. The weights of 0, 1 and 0 give the table all the
	 * height left over after the top and bottom bars.
	 */
	private View createMainView() {
		// set the canvas that the screen is drawn onto
		LinearLayout gui = new LinearLayout(this);
		int[] colors = new int[]{0xFF80A0A7, 0xFF002027};
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		
		// draw the background gradient circular
		SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// The radius equals the screen width, so the radial gradient spreads across the whole
		// width.
		gd.setGradientRadius(SCREEN_WIDTH);
		
		// attach gradient to the canvas
		gui.setBackgroundDrawable(gd);
		
		// order the main components vertically, with the top bar at the top, the table in the middle, and the controls at the bottom
		gui.setOrientation(LinearLayout.VERTICAL);
		
		// make sure that the user doesn't miss anything during a long listening session
		gui.setKeepScreenOn(true);
		
		// create and add top-bar, table and bottom-bar
		gui.addView(createNavigator(), new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		gui.addView(createTable(), new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		gui.addView(createControls(), new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		
		return gui;
	}
	
	/**
	 * The song is saved before audio stops, so getLastActiveSong can restore it on the next launch
	 * even if the process is killed while paused.
	 */
	protected void onPause(){
		persistSongState();
		
		if(easManager != null){
			pauseAudio(true);
			easManager.stop();
		}
		
		super.onPause();
	}
	
	/**
	 * After releasing the player and database, the process is ended outright, so no static state
	 * such as SCALE or the paths carries over into a later launch.
	 */
	protected void onDestroy(){
		easManager.destroy();
		dbManager.release();
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Saves the song's id and its full JSON; getLastActiveSong reads these same two keys back.
	 */
	private void persistSongState(){
		SharedPreferences.Editor editor = getPreferences(MODE_WORLD_READABLE).edit();
		editor.putLong("songId", song.getId());
		editor.putString("songJson", SongSerializer.serialize(song).toString());
		editor.commit();
	}
	
	/**
	 * Restores the song that was active when the application was last paused.
	 * 
	 * @return the restored song, or the default song if none could be restored
	 */
	private Song getLastActiveSong(){
		// The string "NULL" is the default that marks that no song was ever saved. If the saved
		// JSON fails to parse, it is printed and the database's default song is used instead.
		Song song = null;
		String json = prefs.getString("songJson", "NULL");
		if(!json.equals("NULL")){
			try {
				song = SongSerializer.unserialize(prefs.getLong("songId", 0), json); 
			} catch(Exception e){
				System.out.println(json);
				e.printStackTrace();
			}
		}
		return (song == null) ? dbManager.getDefaultSong() : song;
	}
	
	public DBManager getDBManager(){
		return dbManager;
	}
	
	public int getTimeOffset(){
		return timeOffset;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int i = 0;
		
		menu.add(Menu.NONE, DIALOG_LOAD, i++, R.string.menu_open).setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(Menu.NONE, DIALOG_TRANSPOSE, i++, R.string.menu_transpose).setIcon(android.R.drawable.ic_menu_compass);
		menu.add(Menu.NONE, DIALOG_RANDOMIZE, i++, R.string.menu_randomize).setIcon(android.R.drawable.ic_menu_directions);
		menu.add(Menu.NONE, DIALOG_SAVE, i++, R.string.menu_save).setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.NONE, DIALOG_EXPORT, i++, R.string.menu_export).setIcon(android.R.drawable.ic_menu_send);
		menu.add(Menu.NONE, DIALOG_NEW, i++, R.string.menu_new);
		menu.add(Menu.NONE, DIALOG_HELP, i++, R.string.menu_help);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Loads the song into memory
	 */
	public void loadSong(int id){
		boolean isPlaying = easManager.isPlaying();
		if(isPlaying) pauseAudio(false);
		
		song = dbManager.loadSong(dbManager.getIdForIndex(id));
		onSongLoaded();
		if(isPlaying) playAudio(false);
	}
	
	/**
	 * Called to check if we have to upgrade anything after the application
	 * has been upgraded to a newer version. Currently only checks to see
	 * if the EAS instruments have changed.
	 * 
	 * @return true if there are changes that needs to be applied
	 */
	private boolean updateRequired(){
		return prefs.getInt("version", 0) < Main.INSTRUMENT_LIBRARY_VERSION;
	}
	
	
	/**
	 * Called when we suspect that the user has flashed the application over an older
	 * version. We can't be sure if files have been added / removed, so a more safe
	 * approach is to first get rid of the old files, and then let the system
	 * automatically re-generate them.
	 */
	static final public int INSTRUMENT_LIBRARY_VERSION = 3;	
	/**
	 * Deletes instruments.eas so it gets rebuilt, then stores the current version so this runs
	 * only once per increase of the constant.
	 */
	protected void installUpdates() {
		System.out.println("Updating libraries...");
		
		// delete old instrument library so that it can be re-created
		new File(Main.getExternalPath("instruments.eas")).delete();
		
		// remember the version we've just updated to
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", INSTRUMENT_LIBRARY_VERSION);
		editor.commit();
	}

	/**
	 * Depends on EXTERNAL_PATH having been set first; for example, "out.mid" becomes EXTERNAL_PATH
	 * + "/dalbedor/out.mid".
	 */
	public static String getExternalPath(String file){
		return EXTERNAL_PATH + "/dalbedor/" + file; 
	}

	/**
	 * @return complete path to the selected output file
	 */
	public String getSongPathWithExtension(String ext){
		// Builds the file name from the song's name, so songs that share a name map to the same
		// output path.
		return Main.getExternalPath(song.getName() + "." + ext);
	}
	
	/**
	 * Transposes the current song
	 */
	public void transpose(int t){
		// Playback is stopped around the change so that, when it resumes, playAudio rebuilds the
		// MIDI file from the transposed chords because setDirty has marked it stale.
		boolean resume =  false;
		
		if(isPlaying()){
			pauseAudio(false);
			resume = true;
		}
		
		song.transpose(t);
		chordTable.setProgression(song.getProgression());
		
		setDirty();
		
		if(resume) playAudio(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Help and New open no dialog. Every other id goes to showDialog, which calls
		// onCreateDialog the first time an id is shown and onPrepareDialog every time.
		switch(item.getItemId()){
		
		case DIALOG_HELP:
			showHelp();
			break;
			
		case DIALOG_NEW:
			newSong();
			break;
			
		default:
			showDialog(item.getItemId());
			break;
		}
			
		return false;
	}
	
	/**
	 * Opens the browser and takes the user to the help manual.
	 */
	private void showHelp(){
		
		// find the current version code, so we can append it to the url
		int version = 0;
		// If the package lookup fails, the version sent stays 0.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// find the 3-letter language code
		String locale = getResources().getConfiguration().locale.getISO3Language();
		
		// assemble the url and make it live
		String url = "http://songapp.example/android/manual/v1/?locale="+locale+"&version=" + version;
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}
	
	/**
	 * Creates a new (empty) song
	 */
	private void newSong(){
		// The replacement song has id 0 and keeps the current style and tempo, and its single C
		// major chord lasts as long as the style's time signature. onSongLoaded isn't needed
		// because the style doesn't change, and playback is not restarted.
		if(easManager.isPlaying()) pauseAudio(true);
		
		song = new Song(0, "New song", song.getStyle(), song.getTempo(), new Progression());
		song.getProgression().add(new Chord(
			ChordTone.C,
			ChordTone.C,
			ChordType.Maj,
			ChordParser.parseDuration(song.getStyle().time)
		));
		
		chordTable.setProgression(song.getProgression());
		updateSectionName();
		setDirty();
	}

	/**
	 * Makes sure that the dialog shows the correct current selection, and prepares other widgets.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog){
		// For the root, type and duration dialogs, the edit point is recorded when the dialog
		// opens. This is why the setChord methods can return to that chord even if the user
		// changes section while the dialog is open.
		switch(id){
			case DIALOG_ROOT:
				((TableDialog) dialog).setFocus(getActiveChord().getRoot());
				setLastEditPoint();
				break;
				
			case DIALOG_TYPE:
				((TableDialog) dialog).setFocus(getActiveChord().getType());
				setLastEditPoint();
				break;
				
			case DIALOG_DURATION:
				((TableDialog) dialog).setFocus(getActiveChord().getDuration());
				setLastEditPoint();
				break;
				
			case DIALOG_STYLE:
				((TableDialog) dialog).setFocus(song.getStyle().name);
				break;
				
			case DIALOG_SECTION:
				((SectionDialog)dialog).refreshAndFocus(song.getSectionIndex());
				break;
				
			case DIALOG_TEMPO:
				((TableDialog) dialog).setFocus(song.getTempo());
				break;
				
			case DIALOG_SAVE:
				((SaveDialog)dialog).setText(song.getName());
				break;
				
			case DIALOG_LOAD:
				// The file list is reloaded on every opening, so songs saved since the last
				// opening appear, and the current song is focused.
				FileDialog fd = ((FileDialog)dialog);
				fd.refreshList();
				fd.setFocus(song.getName());
				break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Remembers which chord in which section the user is editing
	 */
	public void setLastEditPoint(){
		// store the index of the current edit chord and its section
		lastEditChordIndex = chordTable.getEditRowIndex();
		// Both indexes are read at the same moment, so the pair always names one chord in one
		// section.
		lastEditSectionIndex = song.getSectionIndex();
	}
	
	/**
	 * @return a reference to the chord that the user is currently editing
	 */
	private Chord getActiveChord(){
		// Reads the chord at the edit row in the current section's progression; createMIDI(true)
		// uses it to build a single-chord preview.
		return song.getProgression().getChord(chordTable.getEditRowIndex());
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Each dialog is built once for its id by Android's managed-dialog mechanism. The window
		// settings after the switch are applied once at creation and stay with the dialog.
		Dialog d = null;
		
		switch(id){
			case DIALOG_ROOT:
				d = new RootDialog(this);
				break;
			case DIALOG_TYPE:
				d = new TypeDialog(this);
				break;
			case DIALOG_DURATION:
				d = new DurationDialog(this);
				break;
			case DIALOG_TRANSPOSE:
				d = new TransposeDialog(this);
				break;
			case DIALOG_SAVE:
				d = new SaveDialog(this);
				break;
					
			case DIALOG_LOAD:
				d = new FileDialog(this);
				break;
					
			case DIALOG_STYLE:
				d = new StyleDialog(this);
				break;
				
			case DIALOG_TEMPO:
				d = new TempoDialog(this);
				break;
				
			case DIALOG_RANDOMIZE:
				d = new RandomizeDialog(this);
				break;
				
			case DIALOG_EXPORT:
				d = new ExportDialog(this);
				break;
				
			case DIALOG_CUSTOM_TEMPO:
				d = new CustomTempoDialog(this);
				break;
				
			case DIALOG_SECTION:
				d = new SectionDialog(this);
				break;
		}
		
		// all of the dialogs are attached to their windows, so the following attributes can be set here:
		Window w = d.getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.setWindowAnimations(android.R.style.Animation_InputMethod);
		w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		w.setFormat(PixelFormat.RGBA_8888);
		
		return d;
	}
	
	public Song getSong()
	{
		// Returns the live song object, not a copy, so dialogs that change it change the song
		// being edited.
		return song;
	}
	
	/**
	 * Prepares components related to a song that has just been loaded / created.
	 */
	public void onSongLoaded(){
		// loadStyle runs first, so the MIDI generator has the song's style before updateSettings
		// restarts any running playback.
		loadStyle(song.getStyle().name);
		chordTable.setProgression(song.getProgression());
		updateSettings();
	}
	
	/**
	 * Converts a dimension given in dip-units to match the display.
	 */
	public static int scalePixel(int pixels){
		// Rounds up so that small sizes never become zero: with a density of 1.5, scalePixel(18)
		// returns 27.
		return (int) Math.ceil(SCALE * pixels);
	}
	
	/**
	 * Creates a song based on the currently plugged in song randomizer.
	 */
	public void randomizeSong(SongRandomizer randomizer) {
		boolean resume = false;
		
		if(isPlaying()){
			pauseAudio(false);
			resume = true;
		}
		
		// use the current time signature as a hint to the randomizer when making the organic phrases
		ChordDuration cd = ChordParser.parseDuration(song.getStyle().time);
		
		// fetch references for the new and old progressions
		Progression oldProgression = song.getProgression();
		// The time signature parsed into cd lets the randomizer size its phrases to the current
		// meter.
		Progression newProgression = randomizer.makeProgression(cd);
		
		// clear the old progression and transfer all of the chords from the new one
		oldProgression.clear();
		int l = newProgression.getLength();
		for(int i=0; i<l; i++){
			oldProgression.add(newProgression.getChord(i));
		}
		
		// update vew
		chordTable.setProgression(song.getProgression());
		setDirty();
		
		if(resume) playAudio(false);
	}
	
	/**
	 * Creates the component that displays all of the chord rows
	 * 
	 * @return a scroll view containing the generated table.
	 */
	private View createTable(){
		// create the table of chords and row controls
		chordTable = new ChordTable(this);
		
		// make it scrollable when the progression is longer than the screen
		scroll = new ScrollView(this);
		// The table is added at full size inside the ScrollView, which scrolls only when the rows
		// are taller than the space the layout gives it.
		scroll.setSmoothScrollingEnabled(true);
		scroll.addView(chordTable, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		return scroll;
	}
	
	/**
	 * Sets a new duration for the current chord
	 * 
	 * @param d
	 */
	public void setChordDuration(ChordDuration d, boolean preview){
		// If the user has selected an earlier section and then navigates in the table while
		// the dialog is open, gotoLastEditPoint will move to where the user started editing.
		gotoLastEditPoint();
		
		// The duration is written to both the song model and the visible row; changing only one
		// would leave them out of step.
		ChordRow cr = chordTable.getEditRow();
		song.getProgression().setDuration(cr.getIndex(), d);
		cr.setDuration(d);
		onChordUpdated(preview);
	}
	
	/**
	 * Sets a new type for the current chord
	 * 
	 * @param ct
	 */
	public void setChordType(ChordType ct, boolean preview){
		// Works like setChordDuration: go back to the recorded edit point, update the model and
		// the row, then replay or preview.
		gotoLastEditPoint();
		ChordRow cr = chordTable.getEditRow();
		song.getProgression().setType(cr.getIndex(), ct);
		cr.setType(ct);

		onChordUpdated(preview);
	}	

	/**
	 * Sets a new root for the current chord
	 * 
	 * @param root
	 * @param bass
	 */
	public void setChordRoot(ChordTone root, ChordTone bass, boolean preview){
		// Both root and bass are stored together, so a chord over a different bass note needs only
		// one call.
		gotoLastEditPoint();
		ChordRow cr = chordTable.getEditRow();
		song.getProgression().setRoot(cr.getIndex(), root, bass);
		cr.setRoot(root, bass);	
		
		onChordUpdated(preview);
	}	
	
	/**
	 * Does nothing when the user is still in the section where editing began. Otherwise it
	 * switches section without seeking (false) and restores the edit row, so the change lands on
	 * the chord that was selected.
	 */
	private void gotoLastEditPoint(){
		if(lastEditSectionIndex != song.getSectionIndex()){
			gotoSection(lastEditSectionIndex, false);
			chordTable.setEditRow(lastEditChordIndex);
		}
	}
	
	/**
	 * During full-song playback, the song is replayed from the edit row so the change is heard at
	 * once. When not playing, or while a preview is running, preview=true plays just the edited
	 * chord from time 0.
	 */
	private void onChordUpdated(boolean preview){
		// mark the midi file as outdated
		setDirty();

		if(easManager.isPlaying() && !isPreviewing){
			// play modified progression
			// Since we're referencing the same objects, all updates will be heard
			playAudio(false);
		} else if(preview){
			createMIDI(true);
			easManager.playFrom(0);
		}
	}
	
	public void setDirty(){
		isDirty = true;
	}
	
	public boolean isDirty(){
		return isDirty;
	}
	
	
	/**
	 * Playback starts at the edit row's chord. That offset is stored in timeOffset, so
	 * getTimeOffset can report where the last play began.
	 */
	public void playAudio(boolean updateUI) {
		
		timeOffset = song.getTimeOffsetOfChordAt(chordTable.getEditRowIndex());
		
		// The file is rebuilt and played from the start offset only when something changed;
		// otherwise the existing file is seeked to the offset and resumed, which avoids
		// regenerating it. isDirty is cleared here, so later plays take the faster branch.
		if(isDirty){
			try {
				createMIDI(false);
			} catch(Exception e){
				toast(R.string.error_unable_to_create_song);
				e.printStackTrace();
			}
			isDirty = false;
			easManager.playFrom(timeOffset);
		} else {
			easManager.seek(timeOffset);
			easManager.resume();
		}
		
		if(updateUI){
			play.setImage(R.drawable.icon_pause);
			play.setOnClickListener(pauseListener);
			
			// Puts the play highlight on the edit row, where playback starts; the player's row
			// events then move it forward.
			chordTable.setPlayRow(chordTable.getEditRowIndex());
		}
	}
	
	/**
	 * Writes the full song before rendering, so a preview file is never what gets exported.
	 * Marking the song dirty afterwards makes the next playAudio rebuild the file and play from
	 * the start rather than resume.
	 */
	public void exportWav(Runnable completionHandler){
		pauseAudio(true);
		createMIDI(false);
		easManager.exportWav(completionHandler);
		isDirty = true;
	}
	
	/**
	 * Writes the MIDI file to SMF_PATH and calls the handler at once. The song is then marked
	 * dirty so the next play starts fresh.
	 */
	public void exportMidi(Runnable completionHandler){
		createMIDI(false);
		completionHandler.run();
		isDirty = true;
	}
	
	public void exportJson(Runnable completionHandler){
		// The handler runs whether or not the write succeeded; a failed write is only printed.
		try {
			FileWriter out = new FileWriter(JSON_PATH);
		    out.write(SongSerializer.serialize(song).toString());
		    out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		completionHandler.run();
	}
	
	public void exportDB(Runnable completionHandler){
		try {
			// Unlike exportJson, a failure here also shows a toast to the user; either way the
			// handler still runs.
			BufferedWriter out = new BufferedWriter(new FileWriter(DB_PATH));
		    out.write(dbManager.exportDB().toString());
		    out.close();
		} catch (Exception e) {
			toast("Backup failed");
			e.printStackTrace();
		}
		completionHandler.run();
	}
	
	/**
	 * Checks to see if the user tried to import a song
	 */
	private void checkForFileImport(){
		// The activity was launched with a file if the launching intent carries a data URI.
		// Nothing is imported until the user confirms.
		final Uri uri = getIntent().getData();
		
		if(uri != null){
			System.out.println("Attempting import from " + uri.toString());
			
			new AlertDialog.Builder(Main.this)
		    .setTitle("Confirm import")
		    .setMessage("Do you want to import the selected file?")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int which) {
		  			importFile(uri);
		  		}
		    })
		    .setNegativeButton("No", null)
		    .create().show();
			
		}
	}
	
	private void importFile(Uri uri){
		try{
			// The file's whole contents are passed to the database import; any failure is shown as
			// a toast and the current song stays as it was.
			dbManager.importDB(readFile(uri), false);
			toast("Import complete");
		} catch(Exception e){
			toast("Unable to import selected file.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the URI as UTF-8 text and joins the lines; line terminators are dropped, so the result
	 * has no newlines.
	 */
	private String readFile(Uri uri) throws IOException {
		InputStream is = getContentResolver().openInputStream(uri);
		  
	    BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    
		StringBuilder sb = new StringBuilder();
			
		for (String str; (str = in.readLine()) != null;){
		    sb.append(str);
		}
		
		in.close();
			
		return sb.toString();
	}
	
	/**
	 * Works the same as exportWav: full-song MIDI, render, then mark dirty.
	 */
	public void openWav(Runnable completionHandler){
		pauseAudio(true);
		createMIDI(false);
		easManager.exportWav(completionHandler);
		isDirty = true;
	}

	/**
	 * After pausing, the edit row moves to the row that was playing, so the next playAudio (which
	 * starts from the edit row) continues from where playback stopped.
	 */
	public void pauseAudio(boolean updateUI) {
		easManager.pause();
		
		ChordRow cr = chordTable.getPlayRow();
		if(cr != null){
			chordTable.toggleRowHighlight(false);
			chordTable.setEditRow(cr);
		
			// make the play-row look like active chord when user switches to edit-row
			cr.setActive(true);
		}
		
		if(updateUI){
			play.setImage(R.drawable.icon_play);
			play.setOnClickListener(playListener);
		}
	}
	
	/**
	 * type selects the kind of event and event carries its value. For the section and row events
	 * the value is a section or row index, and the UI work goes through runOnUiThread.
	 */
	public void processEvent(int type, int event) {
		switch(type){
			// playback control events
			case EASManager.MIDI_CONTROLLER_DALBEDOR_OPCODE:
				switch(event){
					// This event clears both the playing and the previewing flags, so the next
					// edit or play starts fresh rather than resuming.
					case EASManager.OPCODE_PREVIEW_DONE:
						easManager.setIsPlaying(false);
						isPreviewing = false;
						break;
				}
				break;
	
			// the next section is about to play
			case EASManager.MIDI_CONTROLLER_DALBEDOR_SECTION:
				nextSectionIndex = event;
				runOnUiThread(nextSection);
				break;
				
			// the next row is about to play
			case EASManager.MIDI_CONTROLLER_DALBEDOR_ROW:
				nextRowIndex = event;
				runOnUiThread(nextRow);
				break;	
			
		}
	}
	
	public String translate(int id) {
		return getResources().getString(id);
	}

	/**
	 * Creates the bottom-bar with play, add, and remove buttons 
	 * 
	 * @return LinearLayout
	 */
	private View createControls(){
		play = new ControlButton(this, playListener, R.drawable.icon_play);
		add = new ControlButton(this, addListener, R.drawable.icon_add);
		remove = new ControlButton(this, removeListener, R.drawable.icon_remove);
		menu = new ControlButton(this, menuListener, R.drawable.icon_menu);
		settings = new SettingsButton(this, settingsListener, "");
		settings.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		
		// A long press on play restarts from the first chord of the current section. If already
		// playing it only seeks; otherwise it selects row 0 and starts playback with the UI
		// update.
		play.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(isPlaying()){
					easManager.seek(song.getTimeOffsetOfChordAt(0));
				} else {
					chordTable.setEditRow(0);
					playAudio(true);
				}
				return true;
			}
		});
		
		LinearLayout cmdLayout = new LinearLayout(this);
		
		// Padding in dp scaled to pixels; play has the larger left padding (18 dp) to separate it
		// from the screen edge.
		int verticalPadding = scalePixel(18);
		int pad = scalePixel(10);
		int edgePadding = scalePixel(18);
		
		play.setPadding(edgePadding, verticalPadding, pad, verticalPadding);
		add.setPadding(pad, verticalPadding, pad, verticalPadding);
		remove.setPadding(pad, verticalPadding, pad, verticalPadding);
		menu.setPadding(pad, verticalPadding, pad, verticalPadding);
		settings.setPadding(0, 0, edgePadding, 0);
		
		cmdLayout.setOrientation(LinearLayout.HORIZONTAL);
		cmdLayout.setBackgroundColor(0x50000000);
		
		cmdLayout.addView(play);
		cmdLayout.addView(add);
		cmdLayout.addView(remove);
		cmdLayout.addView(menu);
		// A weight of 1 lets the settings label take the rest of the bar's width after the four
		// buttons.
		cmdLayout.addView(settings, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		
		return cmdLayout;
	}
	
	/**
	 * Creates the top-bar with section-name, back and forward buttons.
	 */
	private View createNavigator(){
		LinearLayout cmdLayout = new LinearLayout(this);
		
		ControlButton btnBack = new ControlButton(this, onSectionBack, R.drawable.icon_back);
		ControlButton btnForward = new ControlButton(this, onSectionForward, R.drawable.icon_forward);
		btnSection = new SettingsButton(this, sectionsListener, "");
		
		int verticalPadding = scalePixel(15);
		int horizontalPadding = scalePixel(18);
		int namePadding = scalePixel(20);
		
		btnSection.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		btnSection.setPadding(namePadding, 0, 0, 0);
		btnBack.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		btnForward.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		
		cmdLayout.setOrientation(LinearLayout.HORIZONTAL);
		cmdLayout.setBackgroundColor(0x50000000);
		
		// The section name takes the leftover width, which pushes the back and forward buttons to
		// the right edge.
		cmdLayout.addView(btnSection, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
		cmdLayout.addView(btnBack);
		cmdLayout.addView(btnForward);
		
		return cmdLayout;
	}
	
	/**
	 * Switches to the section at index i
	 * 
	 * @param i
	 * @param resumeFromStart
	 */
	public void gotoSection(int i, boolean resumeFromStart){
		System.out.println("Main.gotoSection()");
		if(song.gotoSection(i)){
			chordTable.setProgression(song.getProgression());
			updateSectionName();
		}
		// move to beginning of the new section if the user is currently playing
		if(resumeFromStart && isPlaying()) easManager.seek(song.getTimeOffsetOfChordAt(0));
	}
	
	public void updateSectionName(){
		// Called whenever the section or song changes, so the top bar matches
		// song.getSectionIndex().
		btnSection.setText(song.getFormatedSectionName());
	}
	
	/**
	 * updateSettings already restarts playback if it is running. The preview branch only starts
	 * playback when nothing is playing, so it never starts a second time.
	 */
	public void setTempo(int tempo, boolean preview){
		song.setTempo(tempo);
		updateSettings();
		if(preview && !easManager.isPlaying()){
			playAudio(true);
		}
	}
	
	public void setStyle(Style style, boolean preview){
		
		// do some sanity checking in case the new time signature doesn't match up with the song
		String time = style.time;
		ChordDuration cd = ChordParser.parseDuration(time);
		// Only the first chord's duration is checked. If it isn't a whole multiple of the new
		// style's bar and the style isn't 4/4, advice is shown: for example, a length of 8 against
		// a bar of 3 leaves 8 % 3 = 2, which shows the toast. The style is applied either way.
		int duration = song.getProgression().getChord(0).getDuration().value;
		
		if((duration % cd.value) > 0 && !cd.equals(ChordDuration.d4_4)){
			toast(String.format((String) getText(R.string.duration_advice), time));
		}
		
		loadStyle(style.name);
		updateSettings();
		if(preview && !easManager.isPlaying()) playAudio(true);
	}
	
	private OnClickListener addListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			boolean resume = false;
			
			// The edit row's chord is copied and inserted at the edit index while the section holds
			// at most 127 chords; at 128 the chord-count error shows instead.
			int index = chordTable.getEditRowIndex();
			if(song.getProgression().getLength() > 127){
				toast(R.string.error_chord_count);
			} else {
				Chord c = new Chord(song.getProgression().getChord(index));
				
				if(easManager.isPlaying()){
					pauseAudio(false);
					resume = true;
				}
				
				song.getProgression().add(c, index);
				chordTable.add(c, index);
				
				setDirty();
				
				if(resume) playAudio(false);
			}
		}
	};
	
	private OnClickListener removeListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The last remaining row can't be removed, so the progression never becomes empty.
			if(chordTable.getChildCount() > 1){
				boolean resume = false;
				
				int index = chordTable.getEditRowIndex();
				
				if(easManager.isPlaying()){
					pauseAudio(false);
					resume = true;
				}
				
				song.getProgression().remove(index);
				chordTable.remove(index);
				
				setDirty();
				
				if(resume) playAudio(false);
			}
		}
	};
	
	private OnClickListener menuListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};
	
	private OnClickListener playListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			playAudio(true);
		}
	};
	
	private OnClickListener pauseListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			pauseAudio(true);
		}
	};
	
	private OnClickListener settingsListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Opens whichever of the style or tempo dialogs was chosen last through
			// switchStyleSelector.
			showDialog(currentStyleSelector);
		}
	};
	
	private OnClickListener sectionsListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			showDialog(DIALOG_SECTION);
		}
	};
	
	/**
	 * Any change to style, tempo or song refreshes both labels, marks the MIDI file stale, and, if
	 * playing, regenerates it and restarts from the edit row.
	 */
	private void updateSettings(){
		updateStyleName();
		updateSectionName();
		
		// updates the midi file
		isDirty = true;
		
		// restart playback with the updated settings
		if(easManager.isPlaying()) playAudio(false);
	}
	
	private void updateStyleName(){
		settings.setText(song.getStyle().name + "\n" + song.getTempo() + " bpm");
	}
	
	private void loadStyle(String styleName){
		// The style is found by name, and the song takes that Style object. The matching JSON
		// asset is then fed to the MIDI generator; if it can't be opened the user sees a toast,
		// but the song keeps the new style.
		Style style = Styles.getStyle(styleName);
		song.setStyle(style);
		
		try {
			InputStream json = getAssets().open("styles/" + style.filename);
			midiGenerator.setStyle(json);
		} catch(Exception e){
			toast(R.string.error_file_missing);
			e.printStackTrace();
		}
	}
	
	public boolean isPlaying(){
		return easManager.isPlaying();
	}
	
	/**
	 * During full-song playback, a long press jumps playback to the chord at the edit row and
	 * consumes the event. During a preview or while stopped it returns false and leaves the event
	 * unhandled.
	 */
	public boolean onLongClick(){
		if(easManager.isPlaying() && !isPreviewing){
			int offset = song.getTimeOffsetOfChordAt(chordTable.getEditRowIndex());
			easManager.seek(offset);
			return true;
		}
		return false;
	}
	
	/**
	 * Alternates between tempo and style dialog
	 */
	public void switchStyleSelector(){
		// Flips between the two dialog ids and opens the new one at once; settingsListener reopens
		// this same choice later.
		currentStyleSelector = currentStyleSelector == DIALOG_STYLE ? DIALOG_TEMPO : DIALOG_STYLE;
		showDialog(currentStyleSelector);
	}
	
	/**
	 * Called when selector has been cancelled, and we might need to shut down previewer
	 */
	public void onSelectorCanceled(){
		// Only a running preview is stopped; full-song playback keeps going when a selector is
		// cancelled.
		if(isPreviewing && easManager.isPlaying()){
			isPreviewing = false;
			
			// save the cost/latency of playback start by simply pausing EAS until it's needed again
			easManager.pause();
		}
	}

	public void toast(final String message) {
		// The toast is posted to the UI thread, so the methods here can call toast from any
		// thread, for example from error handlers.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast t = Toast.makeText(Main.this, message, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		});
	}
	
	public void toast(int id){
		toast((String) getText(id));
	}

	/**
	 * Creates a smf from the active song.
	 * If preview is true, only the currently selected chord will be used instead.
	 * @param preview
	 */
	private void createMIDI(boolean preview) {
		// The flag is set before generation, so onChordUpdated and onLongClick can tell a
		// one-chord preview from the full song.
		isPreviewing = preview;
		try {
			if(preview){
				// The preview song holds a single section with just the active chord, and copies
				// the current style and tempo so it sounds the same as in context.
				Progression p = new Progression();
				p.add(getActiveChord());
				
				Song s = new Song();
				s.addSection(new Section("preview", p, false));
				s.setStyle(song.getStyle());
				s.setTempo(song.getTempo());
				
				midiGenerator.applyStyle(s, preview);
			} else {
				midiGenerator.applyStyle(song, preview);
			}
			
			midiGenerator.writeFile(SMF_PATH);
			
			// Reverb and chorus come from the style just applied, so they are set after every
			// generation.
			easManager.setMasterEffects(midiGenerator.getReverbLevel(), midiGenerator.getChorusLevel());
		} catch(Exception e){
			toast(R.string.error_unable_to_create_song);
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case CONTEXT_COPY_START:
				// Records only the start index. copyEnd later checks the range against the
				// progression and turns errors into toasts.
				copyPasteManager.setCopyFrom(chordTable.getEditRowIndex());
				break;
				
			case CONTEXT_COPY_END:
				copyEnd();
				break;
				
			case CONTEXT_PASTE:
				paste();
				break;
		}
		
		return true;
	}
	
	/**
	 * Marks the current edit row as the end of the copied range
	 */
	void copyEnd(){
		try {
			copyPasteManager.setCopyTo(chordTable.getEditRowIndex(), song.getProgression());
		} catch(DalbedorException e){
			toast(e.getMessageId());
		}
	}
	
	/**
	 * Pastes the copied chords after the current edit row
	 */
	void paste(){
		try {
			// Pastes after the edit row: with edit row 3 the chords go in at 4. The table is then
			// rebuilt, row 4 is selected and its first column highlighted.
			int row = chordTable.getEditRowIndex() + 1;
			copyPasteManager.pasteAt(row, song.getProgression());
			chordTable.setProgression(song.getProgression());
			chordTable.setEditRow(row);
			chordTable.getEditRow().highlightColumn(0);
			setDirty();
		} catch(DalbedorException e){
			toast(e.getMessageId());
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int i = 1;
		
		// The menu is cleared first, so opening it repeatedly never adds duplicate entries.
		menu.clear();
		menu.setHeaderTitle(R.string.context_title);
		menu.add(Menu.NONE, CONTEXT_COPY_START, i++, R.string.context_copy_start);
		menu.add(Menu.NONE, CONTEXT_COPY_END, i++, R.string.context_copy_end);
		menu.add(Menu.NONE, CONTEXT_PASTE, i++, R.string.context_paste);
	}
	
	/**
	 * Tells the user that an upgrade is required, and offers to open the market
	 */
	public void showDemoDialog(){
		if("market://details?id=com.dalbedor" == null){
			new AlertDialog.Builder(this)
			.setTitle(R.string.upgrade_title)
			.setNegativeButton(R.string.upgrade_close, null)
			.setMessage(R.string.upgrade_required_non_market)
			.create().show();
		} else {
			// Dismisses the dialog only if the store page opened; if startActivity throws, the
			// error is printed and the dialog stays open.
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int songIndex) {
					try {
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dalbedor")));
						dialog.dismiss();
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			new AlertDialog.Builder(this)
			.setTitle(R.string.upgrade_title)
			.setPositiveButton(R.string.upgrade_market, ocl)
			.setNegativeButton(R.string.upgrade_close, null)
			.setMessage(R.string.upgrade_required)
			.create().show();
		}
	}

}
