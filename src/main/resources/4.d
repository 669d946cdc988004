Stage 5: The rail yard. 
 The train stops at an old rail yard full of empty cars and stacked crates. 
 This is where the Red Fist hides its stolen goods. Guards walk between the rows. 
 Use the crates: throw them at the guards to knock down two or three at once. 
 Tap left or right twice to run. Running uses up the power bar, so do not run all the time. 
 A truck at the gate is taking prisoners to the factory. Follow it. 
