Moving: use the arrow keys or 2, 4, 6 and 8. Use 1, 3, 7 and 9 to move on a slant. 
 Attacking: press 5 or fire to hit the enemy in front of you. 
 Running: tap left or right twice to run. Running uses power. 
 Special attacks: press up or down, then press 5. Each special attack uses some power. 
 Throwing: stand next to a crate or a box and press 5 to lift it. Press 5 again to throw it at your enemies. 
 Items: walk over the things you find to pick them up. Weapons hit harder than your fists, but they do not last. 
 Bars: the upper bar at the top of the screen is your health, the lower bar is your power. When your health is gone you lose a life. With no lives left the game is over. 
 Menu: press the left soft key during play to pause. From the menu you can go on, restart the stage, change the options or go back to the main menu. 
 Press 0 now to close this help and try it out. 
