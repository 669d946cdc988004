Stage 10: The roof. 
 The doors open onto the roof of the tower. The wind is cold and the city lights shine far below. 
 The leader of the Red Fist is waiting for you with his last men. Mia is tied up behind him. 
 He is stronger than anyone you have fought so far, and he does not fight fair. 
 Beat his men first, then face him. Keep moving and strike when he is open. 
 This is the last fight. Win it and the city is free. 
