/*
 * Returns random.nextLong() multiplied by Math.random() when licz is even and divided by it when
 * odd, reseeding from the clock when licz equals 15.
 */
package mads.translatormodule.translator.utils;

import java.util.Random;

public class MyRandom {

  private Random random;
  private int licz = 0;

  public MyRandom() {
    random = new Random(System.currentTimeMillis());
  }

  public long nextLong() {
    if (licz == 15) {
      random = new Random(System.currentTimeMillis());
      licz = 0;
    }
    if (licz % 2 == 0)
      return (long) (random.nextLong() * Math.random());
    else
      return (long) (random.nextLong() / Math.random());
  }

}
