import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	/* objects */
	public static Image backgroundImage, spriteSheet; 	/* Images. */
	public Image[] images = new Image[101];   			/* Images array. */
	public static final StringBuffer textBuffer = new StringBuffer();  /* Text buffer. */
	public int currentIndex = 0;

	/* arrays */
	public int[] cellIndex2, timers;
	public byte[] byteBufferA, animations, byteBufferC;
	public int[][] cellIndex;

	/* status */
	public static Font font; 				/* Standard font. */
	public static int fontBaseline;			/* Font line height. */
	public int screenState;					/* Current screen state. */
	public static boolean backPressed, paused, gameOver, keyLeft, keyRight, keyUp, downPressed;  /* Input flags. */
	
	/* scrolls */
	public int lineOffset;
	private int cursorPos; 					/* Nick input index. */
	private char[] charBuffer; 				/* Nick buffer. */
	public int drawCount;

	/* sound */
	public static boolean soundOn;			/* Sound on/off flag. */
	public static byte currentMusic;		/* Volume, 0 to 100. */

	public static boolean loaded; 			/* Option toggled in the settings menu. */

	/* messages */
	public Vector events, choices;			/* Events and choices lists */
	public static String nameInput; 		/* User input. */

	/* timing */
	public long lastInputTime; 				/* Last input timestamp. */
	
	/* game */
	public static boolean continueAvailable, 	/* Save exists flag. */
	                      bossActive;
	public static int stage,  					/* Current stage. */
	                  cameraDistance,
	                  cameraX,
	                  bonus,
	                  cameraX2,
	                  bonus2;
	public static boolean charging;
	public static boolean bossActive2;
	public static int blinkTimer2,
	                  fadeTimer,
	                  bombCount,
	                  coins,
	                  ammo,
	                  playerIndex, 				/* Player's element index. */
	                  bossIndex,
	                  spawnCount,
	                  attackerIndex,
	                  bestScore; 				/* Best score. */

	/* input */
	private int lastGameAction; 	/* Last game action. */
	private int inputBits, 			/* Input bits. */
	            lastInputBits;
	private boolean canAct; 		/* Key held flag. */

	/* lists & scrolling */
	public Vector messages; 		/* Messages list. */
	public int linesPerPage, 		/* Lines per page. */
	           pageIndex, 			/* Page index. */
	           pageCount; 			/* Pages count. */
	public static int listSelection, /* Current menu selection. */
	                  cursorLine; 	/* Highlighted line. */
	private Vector enemiesList, itemsList; 	/* Menu entry lists */

	private void update(int keyCode) {
		updateKeyStates(keyCode);
		switch (screenState) {
			case 5: lastInputTime = System.currentTimeMillis();
			   	   charging = bossActive2;
			       bossActive2 = false;
			   if (charging) {
				   setFrameState(playerIndex, (byte) 0, (byte) 0);
				   lastInputBits = 0; return;
			   }
			   if (backPressed) {
				   startNextLevel(); return;
			   }
			   return;
			   
			case 6: if (!paused && !gameOver) return;
				    if (stage >= 10) {
					    messages = null; System.gc();
					    /* Load ending text */
					    showMessage("cng.d");
					    linesPerPage = (264 - getHudHeight() - (fontBaseline + 3)) / (fontBaseline + 1);
					    messages = wrapText(GameScreen.textBuffer.toString(), 208 - lineOffset);
					    pageCount = (messages.size() / linesPerPage) + (messages.size() % linesPerPage > 0 ? 1 : 0);
					    pageIndex = 0; bossActive = true;
					    screenState = 14; resetLevel(); initScreen();
				    } else setLoading(false);
				    refreshScreen();
				    Display.getDisplay(GameMidlet.midlet).callSerially(this); return;
			   
			case 14: if ((downPressed || gameOver) && pageIndex < pageCount - 1) {
				       pageIndex++;
                       refreshScreen();
				       Display.getDisplay(GameMidlet.midlet).callSerially(this);
				       return;
				     }
			   if (keyUp) { if (pageIndex > 0) {
				               pageIndex--; refreshScreen(); 
					           Display.getDisplay( GameMidlet.midlet )
				               .callSerially( this );
				       }
				   }
			   break;
					    
			case 15: break;

			default: return;
		}
		if (paused) {
			if (isHighScore(bestScore)) {
				screenState = 10;
				refreshScreen();
				Display.getDisplay(GameMidlet.midlet).callSerially(this);
				return;
			}
			openMenu(); listSelection = continueAvailable ? 0 : 1;
		}
	}

	public final void keyPressed(int keyCode) {
		canAct = true;
		lastGameAction = 9999;
		if (keyCode != -6 && keyCode != -7) {
			lastGameAction = getGameAction(keyCode);
		}
		if (keyCode == 57) {
			inputBits |= 64; inputBits |= 32;
		} else if (keyCode == 51) {
			inputBits |= 2; inputBits |= 32;
		} else if (keyCode == 55) {
			inputBits |= 64; inputBits |= 4;
		} else if (keyCode == 49) {
			inputBits |= 2; inputBits |= 4;
		} else if (keyCode == 56 || lastGameAction == 6) {
			inputBits |= 64;
		} else if (keyCode == 50 || lastGameAction == 1) {
			inputBits |= 2;
		} else if (keyCode == 52 || lastGameAction == 2) {
			inputBits |= 4; inputBits &= ~32;
		} else if (keyCode == 54 || lastGameAction == 5) {
			inputBits |= 32; inputBits &= ~4;
		} else if (keyCode == 53 || lastGameAction == 8) {
			inputBits += 256;
		}
		canAct = true; handleKeyInput(keyCode);
	}

	private void onSoftKey(int keyCode) {
		if (screenState == 1) {
			backgroundImage = null; System.gc();
			backgroundImage = loadImage("/s.png");
			spriteSheet = loadImage("/ml.png");
			screenState = 16; screenState = 19;
		} else if (screenState == 2) {
			backgroundImage = null; System.gc();
			backgroundImage = loadImage("/m.png");
			spriteSheet = loadImage("/ml.png");
			screenState = 16; screenState = 19;
		} else if (screenState == 16) {
			if (!gameOver) return;
			backgroundImage = null; System.gc();
			backgroundImage = loadImage("/m.png");
			openMenu();
		} else if (screenState == 19) {
			if (keyCode == -6) {
				soundOn = false; saveSettings();
				screenState = 16; redraw();
			}
			if (keyCode == -7) {
				soundOn = true; saveSettings();
				screenState = 16;
			} else return;
		} else return;
		redraw();
	}

	private void runSelectedMenuItem() {
		if (listSelection == 0) {
		   clearState(); openLevelSelect();
		}
		if (listSelection == 1) {
			  clearState();
			  openItems(); return;
		    }
		if (listSelection == 2) {
		    screenState = 8;
		    return;
		   }
		if (listSelection == 3) {
		    clearState();
		    openOptions(); return;
		   }
		if (listSelection == 4) {
		    screenState = 9;
		    return;
	    }
		if (listSelection == 5) {
		    screenState = 0;
		    GameMidlet.exitGame(); return;
		}
	}

	private void runMenuItemAction() {
		if (listSelection == 0) {
		    screenState = 5; refreshScreen();
		    Display.getDisplay(GameMidlet.midlet).callSerially(this);
		   }
		if (listSelection == 1) {
			 openStats(); openOptionsScreen();
			 refreshScreen();
			 Display.getDisplay(GameMidlet.midlet).callSerially(this);
		   }
		if (listSelection == 2) {
			screenState = 18;
		    refreshScreen(); 
		    Display.getDisplay(GameMidlet.midlet).callSerially(this);
		   }
		if (listSelection == 3) {
			closeMenu(); openStats();
			clearState();
			openMenu();
			listSelection = continueAvailable ? 0 : 1;
		   }
	}

	private void handleInput() {
		if (screenState == 3) {
			if (keyUp) {
				listSelection = (listSelection > (continueAvailable ? 0 : 1) ? listSelection : enemiesList.size()) - 1;
				redraw(); return;
			}
			if (downPressed) {
				listSelection = listSelection < enemiesList.size() - 1 ? listSelection + 1 : (continueAvailable ? 0 : 1);
				redraw(); return;
			}
			if (gameOver) {
				runSelectedMenuItem();
				if (screenState != 0) redraw();
			}
			return;
		} else if (screenState == 8 || screenState == 18) {
			if (keyUp) {
				cursorLine = cursorLine > 0 ? cursorLine - 1 : 3;
				redraw();
			}
			if (downPressed) {
				cursorLine = cursorLine < 3 ? cursorLine + 1 : 0;
				redraw();
			}
			if (keyRight) {
				if (cursorLine == 1) {
					soundOn = !soundOn;
					if (!soundOn) clearState();
					 else if (screenState == 18) startFade(); else resumeGame();
				}
				if (cursorLine == 2) {
					if (currentMusic < 100) currentMusic += 5;
					setMusicVolume(currentMusic);
				}
				if (cursorLine == 0) {
					loaded = !loaded;
					if (loaded) playTone(200);
				}
				redraw();
			}
			if (keyLeft) {
				if (cursorLine == 1) {
					soundOn = !soundOn;
					if (!soundOn) clearState();
					   else if (screenState == 18) startFade(); else resumeGame();
				}
				if (cursorLine == 2) {
					if (currentMusic > 0) currentMusic -= 5;
					setMusicVolume(currentMusic);
				}
				if (cursorLine == 0) {
					loaded = !loaded;
				}
				redraw();
			}
			if (gameOver) {
				if (cursorLine == 0) {
					loaded = !loaded;
					if (loaded) playTone(200);
				}
				if (cursorLine == 1) {
					soundOn =!soundOn;
					if (!soundOn) clearState();
					   else if (screenState == 18) startFade(); else resumeGame();
				}
				if (cursorLine == 3) {
					saveSettings();
					if (screenState == 8) {
						listSelection = 2; openMenu();
					}
					if (screenState == 18) startNextLevel();
				}
				redraw();
			}
			if (backPressed) {
				clearState(); loadSettings();
				if (screenState == 8) {
					listSelection = 2; openMenu();
				}
				if (screenState == 18) startNextLevel();
				redraw(); return;
			} else return;
		} else {
			GameScreen screen;
			GameScreen screen2;
			int n;
			if (screenState == 9) {
				if (gameOver || backPressed) {
					listSelection = 4; openMenu(); redraw(); return;
				} else return;
			} else if (screenState == 10) {
				if (keyLeft) {
					GameScreen screen3;
					int n2;
					if (this.cursorPos > 0) {
						screen3 = this; n2 = screen3.cursorPos - 1;
					 } else { screen3 = this; n2 = 5; }
					screen3.cursorPos = n2; redraw();
				}
				if (keyRight) {
					GameScreen screen3;
					int n3;
					if (this.cursorPos < 5) {
						screen3 = this; n3 = screen3.cursorPos + 1;
					} else { screen3 = this; n3 = 0; }
					screen3.cursorPos = n3; redraw();
				}
				if (keyUp) {
					char[] charBuffer;
					int nChar;
					if (this.charBuffer[this.cursorPos] >= 'a' && this.charBuffer[this.cursorPos] <= 'z') {
						if (this.charBuffer[this.cursorPos] > 'a') {
							charBuffer = this.charBuffer;
							int cursorPos = this.cursorPos;
							charBuffer[nChar = cursorPos] = (char)(charBuffer[nChar] - '\u0001');
						} else {
							charBuffer = this.charBuffer;
							int cursorPos = this.cursorPos;
							charBuffer[nChar = cursorPos] = ' ';
						}
					} else if (this.charBuffer[this.cursorPos] == ' ') {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = '9';
					} else if (this.charBuffer[this.cursorPos] > '0') {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = (char)(charBuffer[nChar] - '\u0001');
					} else {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = 'z';
					}
					redraw();
				}
				if (downPressed) {
					char[] charBuffer;
					int nChar;
					if (this.charBuffer[this.cursorPos] >= 'a' && this.charBuffer[this.cursorPos] <= 'z') {
						if (this.charBuffer[this.cursorPos] < 'z') {
							charBuffer = this.charBuffer;
							int cursorPos = this.cursorPos;
							charBuffer[nChar = cursorPos] = (char)(charBuffer[nChar] + '\u0001');
						} else {
							charBuffer = this.charBuffer;
							int cursorPos = this.cursorPos;
							charBuffer[nChar = cursorPos] = '0';
						}
					} else if (this.charBuffer[this.cursorPos] < '9' && this.charBuffer[this.cursorPos] != ' ') {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = (char)(charBuffer[nChar] + '\u0001');
					} else if (this.charBuffer[this.cursorPos] == ' ') {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = 'a';
					} else {
						charBuffer = this.charBuffer;
						int cursorPos = this.cursorPos;
						charBuffer[nChar = cursorPos] = ' ';
					}
					redraw();
				}
				if (gameOver || paused) {
					nameInput = "";
					GameScreen.textBuffer.setLength(0);
					for (int i = 0; i < 6; ++i) {
						GameScreen.textBuffer.append(this.charBuffer[i]);
					}
					nameInput = GameScreen.textBuffer.toString();
					saveScore(nameInput.toLowerCase(), bestScore);
					applyChoices(choices, events); finishEntry();
					screenState = 9;
					redraw();
				}
				if (backPressed) {
					screen = this; screen.screenState = 9;
					redraw(); return;
				} else return;
			} else if (screenState == 11) {
				if (gameOver) {
					listSelection = 3; openMenu();
					redraw();
				}
				return;
			} else if (screenState == 13) {
				if (downPressed || gameOver) {
					if (pageIndex < pageCount - 1) {
						pageIndex++;
					}
					redraw();
				}
				if (keyUp) {
					if (pageIndex > 0) {
						pageIndex--;
					}
					redraw();
				}
				if (paused) {
					startFade(); messages = null; System.gc();
					if (stage == 10) {
						showMessage("tut.d"); linesPerPage = 104 / (fontBaseline + 1);
						messages = GameScreen.wrapText(GameScreen.textBuffer.toString(), 188);
						pageCount = (messages.size() / linesPerPage) + (messages.size() % linesPerPage > 0 ? 1 : 0);
						pageIndex = 0;
					}
					screen2 = this; n = 5; screen2.screenState = n; redraw(); return;
				}
				return;
			} else {
				if (screenState == 17) {
					if (keyUp) {
						listSelection = (listSelection > 0 ? listSelection : itemsList.size()) - 1;
						redraw();
					}
					if (downPressed) {
						listSelection = listSelection < itemsList.size() - 1 ? listSelection + 1 : 0;
						redraw();
					}
					if (gameOver) {
						runMenuItemAction(); redraw(); return;
					} else return;
				}
				return;
			}
		}
	}

	public final void keyReleased(int keyCode) {
		lastGameAction = 9999;  
		lastInputBits = inputBits;
		if (keyCode != -6 && keyCode != -7) {
			lastGameAction = getGameAction(keyCode);
		}
		if (keyCode == 57) {
		 inputBits &= ~64; inputBits &= ~32; this.canAct = true;
		} else if (keyCode == 51) {
		 inputBits &= ~2; inputBits &= ~32; this.canAct = true;
		} else if (keyCode == 55) {
		 inputBits &= ~64; inputBits &= ~4; this.canAct = true;
		} else if (keyCode == 49) {
		 inputBits &= ~2; inputBits &= ~4; this.canAct = true;
		} else if (keyCode == 56 || lastGameAction == 6) {
		 inputBits &= ~64; this.canAct = false;
		} else if (keyCode == 50 || lastGameAction == 1) {
		 inputBits &= ~2; this.canAct = false;
		} else if (keyCode == 52 || lastGameAction == 2) {
		 inputBits &= ~4; this.canAct = false;
		} else if (keyCode == 54 || lastGameAction == 5) {
		 inputBits &= ~32; this.canAct = false;
		} else if (keyCode == 53 || lastGameAction == 8) {
		 inputBits &= ~256; this.canAct = false;
		} else {this.canAct = false;}
		onSoftKey(keyCode); handleInput(); update(keyCode);
	}
}
