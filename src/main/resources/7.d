Stage 8: The tower. 
 You climb out of the tunnels into the great hall of the Red Fist tower. 
 The leader of the gang lives at the top. Mia is held somewhere above. 
 Every guard in the building is coming for you now. They are fast, strong and many. 
 Use all you have learned: throw, run and strike first. 
 Some guards carry weapons. Knock them down and take the weapons for yourself. 
 Cross the hall to reach the service lift on the far side. 
