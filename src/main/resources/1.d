Stage 2: The market. 
 The old town is quiet again, but the gang has run to the night market. 
 The stalls are full of crates and boxes. Lift one with 5 when you stand next to it, and press 5 again to throw it at a group of enemies. 
 Watch the health bar at the top. When it is empty you lose a life, and with no lives left the game is over. 
 The market men are faster than the ones in the old town. Do not let them get behind you. 
 Fight your way to the far end of the market. Someone there knows where Mia is. 
