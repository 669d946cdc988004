Stage 4: The night train. 
 You jump onto the last car just as the train pulls out of the harbor. 
 The gang has men on every car, and they come at you one group at a time. 
 The train shakes as it runs, and the land rushes past. Keep your feet and fight your way to the front. 
 There is nowhere to run up here, so beat each group before you move on. 
 Crates on the roofs of the cars can be lifted and thrown at the men who come for you. 
 When you reach the engine, the train will stop at the gang's rail yard. 
