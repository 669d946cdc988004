Stage 9: The lift. 
 You step into the service lift and it starts to climb. You are not alone. 
 The lift will not stop until every gang member in it is down. 
 There is no way out, so stand your ground and keep your back clear. 
 Each time you knock some of them down, more of them climb in. 
 Knock them down as fast as they come. When the last one falls, the doors open at the roof. 
 Your health will not come back by itself. Do not waste it. 
