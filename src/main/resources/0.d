Stage 1: The old town. 
 Night has fallen on the city. The Red Fist gang rules the streets, and the police have given up. 
 You have not. The gang took your friend Mia, and you are going to bring her home. 
 Walk to the right through the old town. Gang members will come at you from both sides. 
 Move with the arrow keys or 2, 4, 6 and 8, and use 1, 3, 7 and 9 to move on a slant. Hit with 5 or fire. 
 Beat the men in front of you and the way ahead opens. Pick up the things they drop. 
 Reach the end of the street to finish the stage. 
