Stage 7: The tunnels. 
 The plans show a way into the gang's tower through the old tunnels under the city. 
 It is dark and wet down here, and the gang keeps its toughest fighters on guard. 
 Take your time. Fight the enemies a few at a time and pick up everything that can help you. 
 If you lose a life you come back at once, but your lives do not come back. 
 At the end of the tunnels a ladder leads up into the tower. 
