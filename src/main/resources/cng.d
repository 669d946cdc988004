The leader of the Red Fist falls, and he does not get up again. 
 You untie Mia. She is tired and scared, but she is not hurt. 
 Together you take the lift down and walk out of the tower as the sun comes up. 
 Without its leader the gang breaks apart. Its men leave the city one by one, and the police come back to the streets. 
 The market opens again, the trains run on time, and people walk the old town at night without fear. 
 The city is free, and it is free because of you. 
 Thank you for playing! 
