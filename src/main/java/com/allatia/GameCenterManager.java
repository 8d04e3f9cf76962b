package com.allatia;

/**
 * A game-center module (Openfeint or Oppo), loaded by class name.
 */
public interface GameCenterManager
{
    //"1" when the game center can be used, else "0"
    String getAvailability();
}
