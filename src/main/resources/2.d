Stage 3: The harbor. 
 A frightened man at the market told you the truth: the Red Fist moves its goods through the harbor. 
 Walk along the docks and stop the workers who are loading the gang's ships. 
 The dock workers are big and hit hard. Keep moving, strike first and step away before they swing back. 
 Weapons lying on the ground hit harder than your fists. Use them while they last. 
 At the end of the docks a train is waiting. Get there before it leaves. 
