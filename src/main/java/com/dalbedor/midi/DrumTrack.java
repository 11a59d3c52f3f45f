package com.dalbedor.midi;

import com.dalbedor.data.Song;

public class DrumTrack extends ChordTrack {

   public DrumTrack(int instrument)
   {
      // Channel 9 is the General MIDI percussion channel, so drum tracks bypass MidiFile's channel
      // counter.
      super(9, instrument);
   }

   @Override
   public void applyPatterns(Song song)
   {
      int deltaMult = MidiFile.TICKS_PER_QUARTER_NOTE / deltaInc;

      int patternCount = patterns.size();
      int[] lastTone = new int[patternCount];

      Pattern[] pArr = patterns.toArray(new Pattern[0]);
      Pattern p;

      int velocity;
      int tone;
      // Drums run over the whole song length with one continuous step index and never restart per
      // chord or section.
      int duration = song.getDuration() * deltaMult;

      for (int i = 0; i < duration; i++)
      {
         for (int pi = 0; pi < patternCount; pi++)
         {
            p = pArr[pi];

            // velocity 0 = tone should stop
            // velocity < 0 = tone should be held
            // velocity > 0 = tone should start here
            velocity = p.getVelocityAt(i);

            if (velocity == 0)
            {
               // stop the tone
               noteOff(p.getSource());
            }
            else if (velocity > 0 && lastTone[pi] > 0)
            {
               noteOff(lastTone[pi]);
            }
         }

         for (int pi = 0; pi < patternCount; pi++)
         {
            p = pArr[pi];

            // velocity 0 = tone should stop
            // velocity < 0 = tone should be held
            // velocity > 0 = tone should start here
            velocity = p.getVelocityAt(i);
            // drums use their absolute note value
            tone = p.getSource();

            // Drums use the source value as the MIDI note directly, with no chord, transpose or
            // slide applied.
            if (velocity > 0 && tone > 0)
            {
               noteOn(tone, volumeModifier + velocity);
               lastTone[pi] = tone;
            }
         }

         // Every drum step advances by exactly deltaInc ticks; drums have no per-note delay.
         delta += deltaInc;
      }

      // turn off all patterns at the end of the song
      for (int pi = 0; pi < patternCount; pi++)
      {
         noteOff(lastTone[pi]);
      }
   }
}
