package com.dalbedor.midi;

import com.dalbedor.data.Chord;
import com.dalbedor.data.Song;

import java.util.ArrayList;

/**
 * A pattern-based MIDI track that plays the tones of each chord in the song's
 * progressions. With continous set, the patterns run over the whole song;
 * otherwise they restart with every chord.
 */
public class ChordTrack extends MidiTrack
{
   protected boolean useSustain = false;
   protected boolean invert = true;
   protected boolean continous = true;
   protected int reverbLevel = 64;
   protected int chorusLevel = 0;
   protected int transpose = 0;
   protected int volumeModifier = 0;

   // MIDI ticks per pattern step
   protected int deltaInc = 6;
   protected ArrayList<Pattern> patterns = new ArrayList<Pattern>();

   public ChordTrack(int channel, int instrument)
   {
      super(channel, instrument);
   }

   public void setTranspose(int t)
   {
      transpose = t;
   }

   public void addPattern(Pattern pattern)
   {
      patterns.add(pattern);
   }

   public void setEffects(boolean sustain, int reverb, int chorus)
   {
      this.useSustain = sustain;
      this.reverbLevel = reverb;
      this.chorusLevel = chorus;
   }

   public void setDeltaInc(int inc)
   {
      deltaInc = inc;
   }

   public void setInvertize(boolean b)
   {
      invert = b;
   }

   public void setVolumeModifier(int modifier)
   {
      volumeModifier = modifier;
   }

   public void setContinous(boolean b)
   {
      this.continous = b;
   }

   @Override
   public void applyPatterns(Song song)
   {
      Pattern[] pArr = patterns.toArray(new Pattern[0]);

      // keep track of which tones are turned ON and need to be turned OFF later
      int patternCount = patterns.size();
      // A zero entry means the pattern has no sounding tone; the section-end loop below still
      // sends a note off for those zero entries.
      int[] lastTone = new int[patternCount];

      Progression progression;
      Chord chord, nextChord;

      // each value from duration is represented as 24 midi ticks
      int deltaMult = MidiFile.TICKS_PER_QUARTER_NOTE / deltaInc;
      // deltaMult is the number of pattern steps per duration unit; with 24 ticks per quarter note
      // and the default deltaInc of 6 that is 4 steps, each 6 ticks long. A deltaInc that does not
      // divide 24 truncates the step count, and a deltaInc of 0 throws.
      int deltaDelay;

      Pattern pattern;

      int dl;
      int cl;
      int sl = song.getSectionCount();

      // index and delayCount are declared at this level so they outlive each section; index is the
      // continuous step position across the whole song when continous is set.
      for (int si = 0, index = 0, delayCount = 0; si < sl; si++)
      {
         progression = song.getSection(si).getProgression();
         cl = progression.getLength();

         for (int ci = 0; ci < cl; ci++)
         {
            chord = progression.getChord(ci);
            // The chord after the last one wraps to the first chord of the same progression, so
            // leading tones at a progression's end aim back at its start.
            nextChord = progression.getChord((ci + 1) % cl);
            // Inversion is chosen before any tone is read, so every pattern below sees the same
            // voicing of this chord.
            chord.useOptimalInversion(invert);

            // generate the MIDI sequence for every pattern
            dl = chord.getDuration().value * deltaMult;

            for (int di = 0; di < dl; di++)
            {
               // Sustain goes on at the second step rather than the first, so the pedal press
               // follows the previous chord's release with at least one step between them.
               if (useSustain && di == 1)
               {
                  setSustain(true);
               }

               // turn OFF the last tone of every pattern that has an event at this step
               for (int pi = 0; pi < patternCount; pi++)
               {
                  pattern = pArr[pi];

                  int velocity = pattern.getVelocityAt((continous ? index : di));
                  // Only a velocity of zero or above releases the tone; a negative velocity keeps
                  // the previous tone ringing through this step.
                  if (velocity >= 0 && lastTone[pi] > 0)
                  {
                     noteOff(lastTone[pi]);
                     lastTone[pi] = 0;
                  }
               }

               // turn ON events for whichever pattern is active at this beat
               for (int pi = 0; pi < patternCount; pi++)
               {
                  pattern = pArr[pi];

                  // velocity 0 = tone should stop
                  // velocity < 0 = tone should be held
                  // velocity > 0 = tone should start here
                  int velocity = pattern.getVelocityAt((continous ? index : di));
                  int tone = chord.getTone(pattern);

                  if (velocity > 0)
                  {
                     int leading = pattern.getLeadingAt((continous ? index : di));

                     // Pattern.EMPTY marks "no value" for leading, slide and delay; leading takes
                     // precedence, so a slide is ignored at any step that has a leading value.
                     if (leading != Pattern.EMPTY)
                     {
                        int nextTone = nextChord.getTone(pattern);

                        // values above 5 lead downwards (value - 10)
                        if (leading > 5)
                        {
                           // A leading value of 7 gives nextTone - 3, and 2 gives nextTone + 2;
                           // the tone is taken from the next chord instead of the current one.
                           tone = nextTone + leading - 10;
                        }
                        else
                        {
                           tone = nextTone + leading;
                        }
                     }
                     else
                     {
                        // check if the tone needs to be slided
                        int slide = pattern.getSlideAt((continous ? index : di));

                        if (slide != Pattern.EMPTY)
                        {
                           // values above 5 slide downwards (value - 10)
                           if (slide > 5)
                           {
                              tone = tone + slide - 10;
                           }
                           else
                           {
                              tone += slide;
                           }
                        }
                     }

                     // only turn on the tone if tone > 0
                     // if a tone is meant to be completely removed, the velocity is positive, but the tone is < 0
                     if (tone > 0)
                     {
                        // Transpose is added only after the tone > 0 test, so a transpose cannot
                        // bring a removed tone back.
                        tone += transpose;

                        int delay = pattern.getDelayAt((continous ? index : di));

                        if (delay != Pattern.EMPTY)
                        {
                           delayCount += delay;
                           // A positive delay pushes this note on later than the step start;
                           // delayCount remembers it so the step's remaining wait is shortened by
                           // the same amount.
                           delta += delay;
                        }

                        noteOn(tone, volumeModifier + velocity);
                        lastTone[pi] = tone;
                     }
                  }
               }

               index++;
               // With deltaInc 6 and a delay of 2 only 4 more ticks are added, so the next step
               // still starts on the grid. A delay larger than deltaInc would make delta negative,
               // which is clamped below.
               deltaDelay = deltaInc - delayCount;
               delta += deltaDelay;

               // reset the negative delta to zero
               if (delta < 0)
               {
                  delta = 0;
               }

               delayCount = 0;
            }

            // Sustain is released at the end of every chord, so held notes do not bleed into the
            // next chord.
            if (useSustain)
            {
               setSustain(false);
            }
         }
         // turn off all patterns at the end of the section
         for (int pi = 0; pi < patternCount; pi++)
         {
            noteOff(lastTone[pi]);
         }
      }
   }
}
